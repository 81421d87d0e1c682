/*
 * Wraps a BaseDatabaseImpl so that each successful write is followed by an event on the shared
 * BaseObservable instance. Insert, update, status, content-value and id changes each call a
 * matching callback with the data that was written. The event fires only after the wrapped call
 * returns true, so listeners never hear of a write that changed no rows. Reads, clear and
 * updateOrInsert throw a RuntimeException wrapping IllegalAccessException, and remove passes
 * through without notifying.
 */
package cn.evledex.downloaderutils.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.evledex.downloaderutils.library.model.DownloadModel;
import cn.evledex.downloaderutils.library.observer.BaseObservable;
import cn.evledex.downloaderutils.library.utils.DownloadLog;

import java.util.List;

/**
 * 被观察者继承实现
 */
public class ObservableBaseDatabaseImpl implements IBaseDatabase
{

    /**
     * Built here rather than passed in, so each instance owns its own BaseDatabaseImpl.
     */
    protected final IBaseDatabase impl;

    public ObservableBaseDatabaseImpl(final Context context)
    {
        impl = new BaseDatabaseImpl(context);
    }

    @Override
    public List<DownloadModel> query(String sql, String[] selectionArgs)
    {
        throw new RuntimeException(new IllegalAccessException());
    }

    @Override
    public DownloadModel find(int id)
    {
        throw new RuntimeException(new IllegalAccessException());
    }

    @Override
    public boolean insert(@NonNull final DownloadModel model)
    {
        DownloadLog.d(this, "db insert \n%s", model.toString());
        if (impl.insert(model))
        {
            // Fires after the row is written, so a listener that reads back from the database sees
            // the new row.
            getObservable().onInsert(model);
            return true;
        }
        return false;
    }


    @Override
    public boolean remove(int id)
    {
        // The removal is forwarded without any observable callback.
        return impl.remove(id);
    }

    @Override
    public boolean update(@NonNull final DownloadModel model)
    {
        DownloadLog.d(this, "db update \n%s", model.toString());
        if (impl.update(model))
        {
            getObservable().onUpdate(model);
            return true;
        }
        return false;
    }

    /**
     * 更新或者插入
     *
     * @param model 需要更新或插入的数据
     */
    @Override
    public boolean updateOrInsert(@NonNull DownloadModel model)
    {
        throw new RuntimeException(new IllegalAccessException());
    }

    /**
     * @param status <p> 更新的状态值</p>
     * @param id     <p> 更新的对应 id</p>
     */
    @Override
    public boolean updateStatus(int id, final byte status)
    {
        if (impl.updateStatus(id, status))
        {
            // Listeners get only the id and the new status, not a full model.
            getObservable().onUpdateStatus(id, status);
            return true;
        }
        return false;
    }

    /**
     * @param id            <p> 更新的对应 id </p>
     * @param contentValues 更新的内容
     */
    @Override
    public boolean updateContentValues(int id, ContentValues contentValues)
    {
        if (impl.updateContentValues(id, contentValues))
        {
            // Listeners receive the same ContentValues instance that was written to the row.
            getObservable().onUpdateContentVaule(id, contentValues);
            return true;
        }
        return false;
    }

    @Override
    public void clear()
    {
        throw new RuntimeException(new IllegalAccessException());
    }

    /**
     * 更新id
     *
     * @param oldId 原id
     * @param newId 新id
     */
    @Override
    public boolean updateId(final int oldId, final int newId)
    {
        if (impl.updateId(oldId, newId))
        {
            // Both ids are sent so listeners can rekey anything they hold under oldId.
            getObservable().onUpdateId(oldId, newId);
            return true;
        }
        return false;
    }

    private BaseObservable getObservable()
    {
        // Looked up on every call instead of kept in a field, so each event goes to whatever
        // getInstance returns at that moment.
        return BaseObservable.getInstance();
    }

}

package cn.evledex.downloaderutils.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import cn.evledex.downloaderutils.library.model.DownloadModel;
import cn.evledex.downloaderutils.library.utils.DownloadLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 带内存缓存的数据库实现
 */
public class CacheBaseDatabaseImpl implements IBaseDatabase
{

    /**
     * Writes go to this database first. The cache changes only after the database reports success,
     * and it holds the callers' model instances rather than copies.
     */
    protected final IBaseDatabase impl;

    protected final SparseArray<DownloadModel> cacheData;

    /**
     * Set when a database query returned no rows. While true, query returns an empty list without
     * reading the database or the cache. An insert or a cleared cache resets it.
     */
    private volatile boolean isEmpty = false;

    public CacheBaseDatabaseImpl(final Context context)
    {
        impl = new BaseDatabaseImpl(context);
        cacheData = new SparseArray<>(20);
    }

    /**
     * 查询所有符合传入内容的现有条目。
     *
     * @param sql           供查询使用的语句。
     * @param selectionArgs The selection arguments. Replace ? s in the
     *                      statement with these values.
     */
    @Override
    public List<DownloadModel> query(final String sql, final String[] selectionArgs)
    {
        final List<DownloadModel> list;
        // 校验数据库是否无缓存
        if (isEmpty)
        {
            return Collections.emptyList();
        }
        // 校验缓存数据中是否已存在，若存在查询缓存中数据
        if (cacheData.size() > 0 && !isEmpty)
        {
            // A new list is built on each call; the models in it are the same instances as in the
            // cache.
            list = toList(cacheData);

        } else
        {
            // 若缓存中无数据，请求原始查询接口，并校验返回是否存在数据，如无将标注数据库是空的。
            list = impl.query(sql, selectionArgs);
            if (!list.isEmpty())
            {
                for (int i = 0; i < list.size(); i++)
                {
                    final DownloadModel model = list.get(i);
                    cacheData.remove(model.getId());
                    cacheData.put(model.getId(), model);
                }
                isEmpty = false;
            } else
            {
                isEmpty = true;
            }
        }
        return list;
    }

    @Override
    public DownloadModel find(int id)
    {
        // A cache hit returns the cached instance, so changes to it by the caller change the
        // cached state.
        DownloadModel model = cacheData.get(id);
        DownloadLog.i(this, "find cache %d %s", id, model);

        if (model == null)
        {
            model = impl.find(id);
            DownloadLog.i(this, "find db %d %s", id, model);

            if (model == null)
            {
                return null;
            }
            // Only found rows are cached, so a missing id queries the database on every call.
            cacheData.put(id, model);
        }
        return model;
    }

    /**
     * @param model 向数据库以及缓存中插入的实体。
     * @return 该 {@code model} 是否成功插入到数据库。
     */
    @Override
    public boolean insert(@NonNull final DownloadModel model)
    {
        if (impl.insert(model))
        {
            cacheData.put(model.getId(), model);
            isEmpty = false;
            return true;
        }
        return false;
    }


    /**
     * 删除该 {@code id} 条目。
     *
     * @param id 需要删除的条目的 {@code id}。
     */
    @Override
    public boolean remove(int id)
    {
        boolean isRemoved = impl.remove(id);
        if (isRemoved)
        {
            // The cache entry is kept when the database reports that no row was deleted.
            cacheData.remove(id);
        }
        return isRemoved;
    }

    /**
     * @param model 需要更新的数据
     */
    @Override
    public boolean update(@NonNull final DownloadModel model)
    {
        // find loads the row into the cache, so the update is skipped only when the id is in
        // neither the cache nor the database.
        if (find(model.getId()) == null)
        {
            return false;
        }
        if (impl.update(model))
        {
            cacheData.remove(model.getId());
            cacheData.put(model.getId(), model);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * 更新数据库及缓存中的状态值
     *
     * @param status <p> 更新的状态值</p>
     * @param id     <p> 更新的对应 id</p>
     */
    @Override
    public boolean updateStatus(int id, final byte status)
    {
        if (impl.updateStatus(id, status))
        {
            // The entry is not loaded from the database here; only an already-cached model is
            // patched.
            final DownloadModel model = cacheData.get(id);
            // 该条目可能尚未载入缓存
            if (model != null)
            {
                model.setStatus(status);
            }
            return true;
        }
        return false;
    }

    /**
     * 更新数据库以及缓存中的数据
     *
     * @param id            <p> 更新的对应 id </p>
     * @param contentValues 更新的内容
     */
    @Override
    public boolean updateContentValues(int id, final ContentValues contentValues)
    {
        // find loads the model so the cached copy can take the same values the database receives.
        final DownloadModel model = find(id);
        if (model == null)
        {
            return false;
        }
        if (impl.updateContentValues(id, contentValues))
        {
            cacheData.remove(id);
            // 此时该 model 不可为 null，前置已校验。
            model.setValues(contentValues);
            cacheData.put(id, model);
            return true;
        } else
        {
            return false;
        }
    }

    @Override
    public boolean updateOrInsert(@NonNull final DownloadModel model)
    {
        // This goes straight to impl, so this class's own update and insert checks are bypassed.
        // The passed model then replaces any cached entry.
        if (impl.updateOrInsert(model))
        {
            cacheData.put(model.getId(), model);
            isEmpty = false;
            return true;
        }
        return false;
    }

    /**
     * 更新id
     *
     * @param oldId 原id
     * @param newId 新id
     * @return 是否更新成功
     */
    @Override
    public boolean updateId(final int oldId, final int newId)
    {
        if (impl.updateId(oldId, newId))
        {
            // If oldId was not cached, null is stored under newId; find treats that as a miss and
            // reads the database.
            final DownloadModel model = cacheData.get(oldId);
            cacheData.remove(oldId);
            cacheData.put(newId, model);
            return true;
        }
        return false;
    }

    /**
     * 清除数据
     */
    @Override
    public void clear()
    {
        // The cache goes with the rows, so query and find return none of them.
        impl.clear();
        clearCache();
    }


    /**
     * 清除该缓存数据
     */
    public void clearCache()
    {
        cacheData.clear();
        isEmpty = false;
    }

    /**
     * Removes one cached entry; the database is not touched.
     */
    public void clearCache(int id)
    {
        cacheData.remove(id);
    }

    /**
     * @param array 需要转换成 {@link List} 的 {@link SparseArray}
     * @return SparseArray 转换成的 List
     */
    private List<DownloadModel> toList(SparseArray<DownloadModel> array)
    {
        final int size = array.size();
        final List<DownloadModel> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            list.add(array.valueAt(i));
        }
        return list;
    }
}

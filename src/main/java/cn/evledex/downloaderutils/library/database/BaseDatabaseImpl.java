/*
 * Stores DownloadModel rows in the TABLE_NAME SQLite table, keyed by the "_id" column, through one
 * writable database that the constructor opens and every method shares. Reads run raw SQL, turn
 * each cursor row into a model with DownloadModel.convert, and close the cursor in a finally
 * block. Writes go through ContentValues, and each boolean result reports whether SQLite changed
 * at least one row.
 */
package cn.evledex.downloaderutils.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import cn.evledex.downloaderutils.library.model.DownloadModel;
import cn.evledex.downloaderutils.library.utils.DownloadLog;
import cn.evledex.downloaderutils.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseDatabaseImpl implements IBaseDatabase
{
    protected final SQLiteDatabase db;

    public BaseDatabaseImpl(final Context context)
    {
        // The helper gets the application context. getWritableDatabase may create or upgrade the
        // schema, so construction can do disk work on the calling thread.
        db = new SqliteDatabaseOpenHelper(context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * 执行传入的查询语句，返回所有符合条件的条目。
     *
     * @param sql           供查询使用的语句。
     * @param selectionArgs The selection arguments. Replace ? s in the
     *                      statement with these values.
     * @return 所有条目
     */
    @Override
    public List<DownloadModel> query(String sql, final String[] selectionArgs)
    {
        Cursor cursor = null;
        List<DownloadModel> list;
        try
        {
            cursor = db.rawQuery(sql, selectionArgs);
            // An empty result returns the shared immutable empty list, so callers must not add to
            // what query returns.
            if (cursor.getCount() == 0)
            {
                return Collections.emptyList();
            }
            list = new ArrayList<>(20);
            while (cursor.moveToNext())
            {
                list.add(DownloadModel.convert(cursor));
            }
        } finally
        {
            // cursor is still null when rawQuery throws, and this check keeps close from hiding
            // that exception.
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public DownloadModel find(int id)
    {
        Cursor cursor = null;
        DownloadModel model = null;
        try
        {
            // Only the first matching row is read, and null comes back when no row has this id.
            cursor = db.rawQuery(StringUtils.formatString("SELECT * FROM %s WHERE %s = ?", TABLE_NAME, "_id"),
                    new String[]{Integer.toString(id)});

            if (cursor.moveToNext())
            {
                model = DownloadModel.convert(cursor);
            }
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return model;
    }

    /**
     * 向数据库中插入传入的 {@code model} 。
     *
     * @param model 需要向数据库中插入的值。
     * @return 若插入成功则返回 {@code true} ，若已存在该条目或插入失败则返回 {@code false} 。
     */
    @Override
    public boolean insert(@NonNull DownloadModel model)
    {
        final int id = model.getId();

        // A duplicate id returns false with a warning before SQLite is touched. For example,
        // inserting id 5 twice leaves one row, and the second call returns false.
        if (hasModel(id))
        {
            // 不重复插入
            DownloadLog.w(this, "insert exist id %d", id);
            return false;
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on error, so any value from 0 up
        // counts as success.
        return db.insert(TABLE_NAME, null, model.toContentValues(true)) > -1;
    }


    /**
     * 删除该 {@code id} 条目。
     *
     * @param id 需要删除的条目的 {@code id}
     * @return 若删除的条目数不为 {@code 0} 则返回 {@code true} ，反之亦然 {@code false} 。
     */
    @Override
    public boolean remove(int id)
    {
        // delete returns the number of rows removed, so an id with no row gives false.
        return db.delete(TABLE_NAME, "_id = ?", new String[]{String.valueOf(id)}) != 0;
    }

    /**
     * 更新数据
     *
     * @param model 需要更新的数据
     */
    @Override
    public boolean update(@NonNull final DownloadModel model)
    {
        final ContentValues contentValues = model.toContentValues(false);
        // Returns false when no row has the model's id, which lets updateOrInsert fall through to
        // insert.
        return db.update(TABLE_NAME, contentValues, "_id = ? ", new String[]{String.valueOf(model.getId())}) > 0;
    }

    @Override
    public boolean updateOrInsert(@NonNull final DownloadModel model)
    {
        // An existing row is rewritten in place, and only an id that update did not find reaches
        // insert.
        final boolean isUpdate = update(model);
        return isUpdate ? true : insert(model);
    }

    @Override
    public boolean updateStatus(int id, byte status)
    {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        // Only the "status" column changes, and the row is matched by "_id" like any other content
        // update.
        return updateContentValues(id, contentValues);
    }

    /**
     * @param id            需更新的那条数据的 id
     * @param contentValues The values to restore
     * @return 是否更新成功
     */
    @Override
    public boolean updateContentValues(int id, ContentValues contentValues)
    {
        return db.update(TABLE_NAME, contentValues, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * 更新id
     *
     * @param oldId 原始id
     * @param newId 需更新后的id
     * @return 是否更新成功
     */
    @Override
    public boolean updateId(final int oldId, final int newId)
    {
        final ContentValues contentValues = new ContentValues();
        // Rewrites the key itself. False means no row had oldId, and afterwards only newId finds
        // the row.
        contentValues.put("_id", newId);
        return db.update(TABLE_NAME, contentValues, "_id = ?", new String[]{String.valueOf(oldId)}) > 0;
    }


    /**
     * 清除数据库
     */
    @Override
    public void clear()
    {
        // A null where clause deletes every row but keeps the table.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * 查看是否拥有该 {@code id}
     *
     * @param id 需要查询的 {@code id}
     * @return 若该条数据存在数据库中，则返回 {@code true} 否则返回 {@code false}
     */
    private boolean hasModel(int id)
    {
        Cursor cursor = null;
        boolean result = false;
        try
        {
            cursor = db.rawQuery(StringUtils.formatString("SELECT %s FROM %s WHERE %s = ?", "_id", TABLE_NAME, "_id"),
                    new String[]{Integer.toString(id)});
            // Only "_id" is selected because the row count alone decides the answer.
            result = cursor.getCount() > 0;
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

}

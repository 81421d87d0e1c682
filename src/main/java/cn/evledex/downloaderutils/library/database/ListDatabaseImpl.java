package cn.evledex.downloaderutils.library.database;

import android.content.Context;

import cn.evledex.downloaderutils.library.model.DownloadModel;

import java.util.Collections;
import java.util.List;

/**
 * 在缓存中增加排序规则
 */
public class ListDatabaseImpl extends CacheBaseDatabaseImpl implements IListDatabase
{

    public ListDatabaseImpl(final Context context)
    {
        super(context);
    }

    /**
     * 参数包含数据库 start 位置，count 每页展示的数据
     *
     * @return 始终返回 {@code null}
     */
    @Override
    public List<DownloadModel> getList(int start, int count)
    {
        // Returns null, not an empty list, whatever the arguments.
        return null;
    }

    /**
     * @return 按创建时间倒序排列的所有条目
     */
    @Override
    public List<DownloadModel> getList()
    {
        // %S upper-cases the table name; SQLite identifiers are case-insensitive, so it still
        // matches. Once the cache holds entries, the inherited query returns them in id order, so
        // they are sorted here too.
        final List<DownloadModel> list = super.query(String.format("SELECT * FROM %S ORDER BY %s DESC", IBaseDatabase.TABLE_NAME, "createTimeMillis"), null);
        Collections.sort(list, (a, b) -> Long.compare(b.getCreateTimeMillis(), a.getCreateTimeMillis()));
        return list;
    }

    @Override
    public boolean insert(DownloadModel model)
    {
        // Inserting through this class always throws an unchecked exception.
        throw new RuntimeException(new IllegalAccessException());
    }

    @Override
    public boolean update(DownloadModel model)
    {
        return super.update(model);
    }

    @Override
    public void clearCache()
    {
        super.clearCache();
    }

    @Override
    public void clearCache(int id)
    {
        super.clearCache(id);
    }
}

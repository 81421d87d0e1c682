package cn.evledex.downloaderutils.library.database;

/**
 * 数据缓存的接口
 */
public interface ICacheBaseDatabase
{

    /**
     * 只清除数据库缓存，数据库不做任何改变。
     */
    void clearCache();

    /**
     * 根据id清除缓存
     *
     * @param id 需要清除缓存的条目 id
     */
    void clearCache(int id);

}

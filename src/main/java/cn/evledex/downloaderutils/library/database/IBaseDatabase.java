package cn.evledex.downloaderutils.library.database;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import cn.evledex.downloaderutils.library.model.DownloadModel;

import java.util.List;

/**
 * 数据库的所有操作接口声明
 */
public interface IBaseDatabase
{

    /**
     * Table name shared by every implementation. It is formatted straight into SQL text rather
     * than bound, so it must stay a valid unquoted SQLite identifier. Rows are keyed by the _id
     * column, which find, remove and the update methods match against.
     */
    String TABLE_NAME = "filedownloader";

    /**
     * 查询所有符合传入内容的现有条目
     *
     * @param sql           供查询使用的语句
     * @param selectionArgs The selection arguments. Replace ? s in the
     *                      statement with these values.
     */
    List<DownloadModel> query(String sql, final String[] selectionArgs);

    /**
     * 根据id从数据库中查询出对应的数据，返回指定的第一条符合条件的数据。
     *
     * @param id 需要查询的条目 id。
     * @return 查询到的数据。
     */
    DownloadModel find(int id);

    /**
     * 向数据库中插入传入的 {@code model} 。
     *
     * @param model 需要向数据库中插入的值。
     * @return 若插入成功则返回 {@code true} ，反之亦然 {@code false} 。
     */
    boolean insert(@NonNull final DownloadModel model);

    /**
     * 删除该 {@code id} 条目。
     *
     * @param id 需要删除的条目的 {@code id}
     * @return 是否删除成功
     */
    boolean remove(int id);

    /**
     * 更新数据
     *
     * @param model 需要更新的数据
     * @return 是否更新成功
     */
    boolean update(@NonNull final DownloadModel model);

    /**
     * 更新对应 id 的数据
     *
     * @param id            <p> 更新的对应 id </p>
     * @param contentValues 更新的内容
     * @return 是否更新成功
     */
    boolean updateContentValues(int id, final ContentValues contentValues);

    /**
     * 更新或者插入。
     *
     * @param model 需要更新或插入的数据
     * @return 是否更新成功
     */
    boolean updateOrInsert(@NonNull final DownloadModel model);

    /**
     * 更新状态值
     *
     * @param status <p> 更新的状态值</p>
     * @param id     <p> 更新的对应 id</p>
     * @return 是否更新成功
     */
    boolean updateStatus(int id, final byte status);

    /**
     * 更新id
     *
     * @param oldId 原始id
     * @param newId 需更新后的id
     * @return 是否更新成功
     */
    boolean updateId(final int oldId, final int newId);

    /**
     * 清除数据库
     */
    void clear();

}

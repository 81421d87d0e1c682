package cn.evledex.downloaderutils.library.database;

import cn.evledex.downloaderutils.library.model.DownloadModel;

import java.util.List;

/**
 * The download table as a list for the screens.
 */
public interface IListDatabase
{
    List<DownloadModel> getList();

    List<DownloadModel> getList(int start, int count);
}

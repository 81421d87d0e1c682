/*
 * Each setter returns an IDownloadTask, so configuration chains into one expression ending in
 * start or enqueue. The getters read back the same settings, along with the task's id, progress,
 * failure and status.
 */
package cn.evledex.downloaderutils.library;

import android.util.SparseArray;

/**
 * A download task: set it up with the chained setters, then {@link #start()} it.
 */
public interface IDownloadTask {

    IDownloadTask setParam(TaskParams key, Object value);

    /**
     * Takes a batch of settings keyed by the int codes of TaskParams, the same keys that setParam
     * accepts one at a time.
     */
    IDownloadTask setParams(SparseArray<Object> params);

    IDownloadTask setPath(String path);

    IDownloadTask setPath(String path, boolean isDirectory);

    IDownloadTask setFilename(String filename);

    IDownloadTask setListener(DownloadListener listener);

    IDownloadTask setCallbackProgressTimes(int callbackProgressTimes);

    IDownloadTask setCallbackProgressMinInterval(int minIntervalMillis);

    IDownloadTask setCallbackProgressIgnored();

    IDownloadTask setTag(Object tag);

    IDownloadTask setTag(int key, Object tag);

    IDownloadTask setForceReDownload(boolean forceReDownload);

    IDownloadTask setAutoRetryTimes(int autoRetryTimes);

    IDownloadTask addHeader(String name, String value);

    IDownloadTask removeAllHeaders(String name);

    IDownloadTask setSyncCallback(boolean syncCallback);

    IDownloadTask setWifiRequired(boolean wifiRequired);

    int start();

    boolean pause();

    int getId();

    String getUrl();

    int getCallbackProgressTimes();

    int getCallbackProgressMinInterval();

    String getPath();

    boolean isPathAsDirectory();

    String getFilename();

    void removeListener();

    DownloadListener getListener();

    /**
     * Byte counts come in pairs because an int cannot hold a count above Integer.MAX_VALUE (about
     * 2 GiB), so the long getters serve larger files.
     */
    int getSmallFileSoFarBytes();

    long getLargeFileSoFarBytes();

    int getSmallFileTotalBytes();

    long getLargeFileTotalBytes();

    boolean isForceReDownload();

    Throwable getEx();

    Object getTag();

    Object getTag(int key);

    int getAutoRetryTimes();

    boolean isSyncCallback();

    boolean isWifiRequired();

    void enqueue();

    byte getStatus();
}

/*
 * Wraps a FileDownloader BaseDownloadTask so callers use this library's IDownloadTask. Every
 * setter and getter forwards to the wrapped task, and setters return this so calls can be chained.
 * Options can also be applied by TaskParams key, one at a time or from a SparseArray of codes, and
 * both routes go through setParamValue. DownloadListener builds a new wrapper for each callback,
 * so all task state lives in the wrapped task.
 */
package cn.evledex.downloaderutils.library;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import cn.evledex.downloaderutils.library.model.DownloadModel;
import cn.evledex.downloaderutils.library.utils.DownloadLog;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class DownloadTask implements IDownloadTask{
    /**
     * The wrapped engine task that every call forwards to; it is package-visible and is never
     * replaced after construction.
     */
    BaseDownloadTask taskImpl;

    public DownloadTask(@NonNull BaseDownloadTask taskImpl) {
        this.taskImpl =taskImpl;
    }

    /**
     * Turns a ClassCastException from a wrongly typed value into a RuntimeException that names the
     * key. For example, the String "3" for KEY_AUTO_RETRY_TIMES fails the cast to Integer. A null
     * key is not caught and throws NullPointerException from the switch.
     */
    @Override
    public IDownloadTask setParam(TaskParams key, Object value) {
        try {
            setParamValue(key, value);
        } catch (ClassCastException e) {
           throw new RuntimeException("download_utils setParam value is error , error key is " + key.name());
        }
        return this;
    }

    @Override
    public IDownloadTask setParams(SparseArray<Object> params) {
        // Entries are applied in index order, which for SparseArray is ascending key order. If a
        // later entry throws, the earlier ones stay applied to the task.
        int size = params.size();
        for (int i = 0; i < size; i++) {
            int paramKey = params.keyAt(i);
            // The int code is mapped back to its enum key before dispatch, so both setParam and
            // setParams share one casting switch.
            TaskParams key = TaskParams.getByCode(paramKey);
            try {
                setParamValue(key, params.get(paramKey));
            } catch (ClassCastException e) {
                throw new RuntimeException("download_utils setParams value is error , error key is " + key.name());
            }
        }
        return this;
    }


    @Override
    public IDownloadTask setPath(String path) {
        taskImpl.setPath(path);
        return this;
    }

    @Override
    public IDownloadTask setPath(String path, boolean isDirectory) {
        taskImpl.setPath(path, isDirectory);
        return this;
    }

    @Override
    public IDownloadTask setFilename(String filename) {
        // A file name can only be set when the wrapped task is the engine's concrete DownloadTask.
        // Otherwise a warning is logged, the name stays as it was, and this is still returned for
        // chaining.
        if (taskImpl instanceof com.liulishuo.filedownloader.DownloadTask) {
            ((com.liulishuo.filedownloader.DownloadTask)taskImpl).setFileName(filename);
        } else {
            DownloadLog.w(this, "setFilename err");
        }
        return this;
    }

    @Override
    public IDownloadTask setListener(DownloadListener listener) {
        taskImpl.setListener(listener);
        return this;
    }

    @Override
    public IDownloadTask setCallbackProgressTimes(int callbackProgressTimes) {
       taskImpl.setCallbackProgressTimes(callbackProgressTimes);
       return this;
    }

    @Override
    public IDownloadTask setCallbackProgressMinInterval(int minIntervalMillis) {
        taskImpl.setCallbackProgressMinInterval(minIntervalMillis);
        return this;
    }

    @Override
    public IDownloadTask setCallbackProgressIgnored() {
        taskImpl.setCallbackProgressIgnored();
        return this;
    }

    @Override
    public IDownloadTask setTag(Object tag) {
        taskImpl.setTag(tag);
        return this;
    }

    @Override
    public IDownloadTask setTag(int key, Object tag) {
        taskImpl.setTag(key, tag);
        return this;
    }

    @Override
    public IDownloadTask setForceReDownload(boolean forceReDownload) {
        taskImpl.setForceReDownload(forceReDownload);
        return this;
    }

    @Override
    public IDownloadTask setAutoRetryTimes(int autoRetryTimes) {
        taskImpl.setAutoRetryTimes(autoRetryTimes);
        return this;
    }

    @Override
    public IDownloadTask addHeader(String name, String value) {
        taskImpl.addHeader(name, value);
        return this;
    }

    @Override
    public IDownloadTask removeAllHeaders(String name) {
        taskImpl.removeAllHeaders(name);
        return this;
    }

    @Override
    public IDownloadTask setSyncCallback(boolean syncCallback) {
        taskImpl.setSyncCallback(syncCallback);
        return this;
    }

    @Override
    public IDownloadTask setWifiRequired(boolean wifiRequired) {
        taskImpl.setWifiRequired(wifiRequired);
        return this;
    }

    @Override
    public int start() {
        return taskImpl.start();
    }

    @Override
    public boolean pause() {
        return taskImpl.pause();
    }

    @Override
    public int getId() {
        return taskImpl.getId();
    }

    @Override
    public String getUrl() {
        return taskImpl.getUrl();
    }

    @Override
    public int getCallbackProgressTimes() {
        return taskImpl.getCallbackProgressTimes();
    }

    @Override
    public int getCallbackProgressMinInterval() {
        return taskImpl.getCallbackProgressMinInterval();
    }

    @Override
    public String getPath() {
        return taskImpl.getPath();
    }

    @Override
    public boolean isPathAsDirectory() {
        return taskImpl.isPathAsDirectory();
    }

    @Override
    public String getFilename() {
        return taskImpl.getFilename();
    }

    @Override
    public void removeListener() {
        // Clears the engine-side listener by setting it to null, so later events on this task
        // reach no DownloadListener.
        taskImpl.setListener((FileDownloadListener) null);
    }

    @Override
    public DownloadListener getListener() {
        // The engine's listener is cast back to DownloadListener. A null listener comes back as
        // null, and a plain FileDownloadListener set directly on the engine task throws
        // ClassCastException here.
        return (DownloadListener) taskImpl.getListener();
    }

    @Override
    public int getSmallFileSoFarBytes() {
        return taskImpl.getSmallFileSoFarBytes();
    }

    @Override
    public long getLargeFileSoFarBytes() {
        return taskImpl.getLargeFileSoFarBytes();
    }

    @Override
    public int getSmallFileTotalBytes() {
        return taskImpl.getSmallFileTotalBytes();
    }

    @Override
    public long getLargeFileTotalBytes() {
        return taskImpl.getLargeFileTotalBytes();
    }


    @Override
    public boolean isForceReDownload() {
        return taskImpl.isForceReDownload();
    }

    @Override
    public Throwable getEx() {
        // Reports the engine's stored error cause under this interface's getEx name.
        return taskImpl.getErrorCause();
    }

    @Override
    public Object getTag() {
        return taskImpl.getTag();
    }

    @Override
    public Object getTag(int key) {
        return taskImpl.getTag(key);
    }

    @Override
    public int getAutoRetryTimes() {
        return taskImpl.getAutoRetryTimes();
    }

    @Override
    public boolean isSyncCallback() {
        return taskImpl.isSyncCallback();
    }

    @Override
    public boolean isWifiRequired() {
        return taskImpl.isWifiRequired();
    }

    @Override
    public void enqueue() {
        // Goes through the task's in-queue view, so the task joins the engine's queue instead of
        // being started on its own.
        taskImpl.asInQueueTask().enqueue();
    }

    @Override
    public byte getStatus() {
        // The engine's raw status is mapped by DownloadModel.convertStatus, so callers see this
        // library's status codes.
        return DownloadModel.convertStatus(taskImpl.getStatus());
    }


    /**
     * Each case casts the value to the type its setter expects, and a mismatch throws
     * ClassCastException for the caller to rewrap. A null value for an Integer or Boolean key
     * fails on unboxing with NullPointerException, which is not rewrapped. Keys with no case are
     * ignored.
     */
    private void setParamValue(TaskParams key, Object value) throws ClassCastException {
        switch (key) {
            case KEY_PATH:
                setPath((String) value);
                break;
            case KEY_PATH_AS_DIRECTORY:
                // Keeps the current path and changes only the directory flag, so it acts on
                // whatever path has already been set. Within one SparseArray, whether a KEY_PATH
                // entry lands first depends on how the two codes order.
                setPath(getPath(), (Boolean) value);
                break;
            case KEY_LISTENER: {
                setListener((DownloadListener) value);
                break;
            }
            case KEY_MAX_PROGRESS_CALLBACK: {
                setCallbackProgressTimes((Integer) value);
                break;
            }
            case KEY_MIN_CALLBACK_INTERVAL: {
                setCallbackProgressMinInterval((Integer) value);
                break;
            }
            case KEY_IGNORED_PROGRESS_CALLBACK: {
                // The value is ignored: any value, even false or null, turns progress callbacks
                // off.
                setCallbackProgressIgnored();
                break;
            }
            case KEI_TAG: {
               // The tag takes any Object without a cast, so this key never throws.
               setTag(value);
                break;
            }
            case KEY_FORCE_REDOWNLOAD: {
                setForceReDownload((Boolean) value);
                break;
            }
            case KEY_AUTO_RETRY_TIMES: {
                setAutoRetryTimes((Integer) value);
                break;
            }
            case KEY_SYNC_CALLBACK: {
                setSyncCallback((Boolean) value);
                break;
            }
            case KEY_WIFI_REQUIRED: {
               setWifiRequired((Boolean) value);
                break;
            }
        }
    }


}

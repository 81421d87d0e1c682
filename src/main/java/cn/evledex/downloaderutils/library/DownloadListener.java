package cn.evledex.downloaderutils.library;

import cn.evledex.downloaderutils.library.utils.DownloadLog;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base class for download callbacks. Each engine callback is forwarded to an on* hook with the
 * engine task wrapped as IDownloadTask. onConnected and onRetry are optional, with empty defaults;
 * the other hooks must be implemented.
 */
public abstract class DownloadListener extends FileDownloadListener {

    final AtomicReference<IDownloadTask> mTask = new AtomicReference<>(null);

    /**
     * Invoked when the task has been prepared.
     *
     * @param task the task with callback this event.
     */
    @Override
    protected void started(BaseDownloadTask task) {
        // Logs the same value that getSmallFileTotalBytes returns, before the hook runs.
        DownloadLog.d(this, " started total=%d", task.getSmallFileTotalBytes());
        onStart(getTask(task));
    }

    /**
     * Invoked after connecting to the url address,
     * before starting downloading.
     *
     * @param task          the task with callback this event.
     * @param etag          Etag
     * @param isContinue    Whether this downloading resume from interrupted.
     * @param soFarBytes    The so far downloaded bytes count before downloading  from break-points.
     * @param totalBytes    The total bytes of target file.
     */
    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        onConnected(getTask(task), isContinue, soFarBytes, totalBytes);
    }

    /**
     * Invoked while writing downloading data to the file.
     *
     * @param task       the task with callback this event.
     * @param soFarBytes So far downloaded bytes count.
     * @param totalBytes The total bytes of target file.
     */
    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        onProgress(getTask(task), soFarBytes, totalBytes);
    }

    /**
     * Invoked when the task completed that means downloaded to the local file successfully.
     *
     * @param task the task with callback this event.
     */
    @Override
    protected void completed(BaseDownloadTask task) {
        onCompleted(getTask(task));
    }

    /**
     * Invoked when this task was paused.
     *
     * @param task       the task with callback this event.
     * @param soFarBytes So far downloaded bytes count.
     * @param totalBytes The total bytes of target file.
     */
    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        onPaused(getTask(task), soFarBytes, totalBytes);
    }

    /**
     * Invoked when an error occurred for this task.
     *
     * @param task the task with callback this event.
     * @param e    the reason for this error.
     */
    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        onError(getTask(task), e);
    }

    /**
     * Invoked on the task already in the queue, so you cant enqueue it again.
     *
     * @param task the task with callback this event.
     */
    @Override
    protected void warn(BaseDownloadTask task) {
        onWarn(getTask(task));
    }

    /**
     * 任务准备就绪，等待被调度执行的回调
     */
    @Override
    protected void pending(BaseDownloadTask task, int sofarBytes, int totalBytes) {
    }

    @Override
    protected void blockComplete(BaseDownloadTask task) throws Throwable {
        // Only delegates to the superclass, so the outcome and any Throwable are exactly those of
        // the superclass.
        super.blockComplete(task);
    }

    /**
     * Invoked when the task retry because of an error occurred.
     *
     * @param task              the task with callback this event.
     * @param ex                the reason for retrying this task.
     * @param retryingTimes     retrying times.
     * @param soFarBytes        So far downloaded bytes count.
     */
    @Override
    protected void retry(BaseDownloadTask task, final Throwable ex, int retryingTimes, int soFarBytes) {
        onRetry(getTask(task), ex, retryingTimes, soFarBytes);
    }


    /**
     * Builds a new wrapper on every callback. Two callbacks for the same download therefore never
     * hand out the same object, so compare tasks by getId() and not by reference.
     */
    protected final IDownloadTask getTask(BaseDownloadTask task) {
        return new DownloadTask(task);
    }
    protected abstract void onStart(IDownloadTask task);
    protected void onConnected(IDownloadTask task, boolean isContinue, int soFarBytes, int totalBytes) {}
    protected abstract void onProgress(IDownloadTask task, int soFarBytes, int totalBytes);
    protected abstract void onCompleted(IDownloadTask task);
    protected abstract void onPaused(IDownloadTask task, int soFarBytes, int totalBytes);
    protected abstract void onError(IDownloadTask task, Throwable e);
    protected abstract void onWarn(IDownloadTask task);


    /**
     * Invoked when the task retry because of an error occurred.
     *
     * @param task              the task with callback this event.
     * @param ex                the reason for retrying this task.
     * @param retryingTimes     retrying times.
     * @param soFarBytes        So far downloaded bytes count.
     */
    protected void onRetry(IDownloadTask task, final Throwable ex, int retryingTimes, int soFarBytes) {}

}

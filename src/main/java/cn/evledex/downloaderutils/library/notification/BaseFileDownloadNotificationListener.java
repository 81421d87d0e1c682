/*
 * Couples download callbacks with a notification per task id, kept in helper. pending asks the
 * subclass for an item through create and registers it. The running callbacks refresh it, either
 * as indeterminate or with byte progress, and completed, paused and error take it out of helper
 * and cancel it. Each override still calls the DownloadListener version.
 */
package cn.evledex.downloaderutils.library.notification;

import cn.evledex.downloaderutils.library.DownloadListener;
import cn.evledex.downloaderutils.library.model.DownloadModel;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * A download listener that also shows the task's notification: it is created when the task is
 * pending, follows its progress and goes away when the task is over (completed, paused or failed).
 * The statuses that it shows are those of {@link DownloadModel#convertStatus}.
 */
public abstract class BaseFileDownloadNotificationListener extends DownloadListener {
    /**
     * Keyed by task id; within this class, items are added only in pending and removed only in
     * destroyNotification.
     */
    private final DefaultDownloadNotificationHelper<BaseNotificationItem> helper;

    public BaseFileDownloadNotificationListener(DefaultDownloadNotificationHelper<BaseNotificationItem> helper) {
        this.helper = helper;
    }

    /**
     * May return null, in which case no item is added for the task.
     */
    protected abstract BaseNotificationItem create(BaseDownloadTask task);

    @Override
    protected void pending(BaseDownloadTask task, int sofarBytes, int totalBytes) {
        // Unlike the other callbacks, pending sets up the notification before calling super.
        BaseNotificationItem item = create(task);
        if (item != null) {
            helper.add(item);
        }
        showIndeterminate(task);
        super.pending(task, sofarBytes, totalBytes);
    }

    @Override
    protected void started(BaseDownloadTask task) {
        super.started(task);
        showIndeterminate(task);
    }

    @Override
    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        showIndeterminate(task);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        // Passes the int byte counts as received and sends no status, unlike the indeterminate
        // calls.
        helper.showProgress(task.getId(), soFarBytes, totalBytes);
    }

    @Override
    protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        super.retry(task, ex, retryingTimes, soFarBytes);
        showIndeterminate(task);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        destroyNotification(task);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.paused(task, soFarBytes, totalBytes);
        destroyNotification(task);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        destroyNotification(task);
    }

    private void showIndeterminate(BaseDownloadTask task) {
        // Sends the converted status, so a task in retry is shown with the downloading status (3),
        // the same as one in progress.
        helper.showIndeterminate(task.getId(), DownloadModel.convertStatus(task.getStatus()));
    }

    private void destroyNotification(BaseDownloadTask task) {
        BaseNotificationItem item = helper.remove(task.getId());
        // No item comes back when create returned null or the notification was already removed, so
        // cancel is skipped.
        if (item != null) {
            item.cancel();
        }
    }
}

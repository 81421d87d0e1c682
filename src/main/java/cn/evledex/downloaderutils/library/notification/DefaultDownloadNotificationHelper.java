package cn.evledex.downloaderutils.library.notification;

import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;

/**
 * Keeps the shown notifications by download id (the engine's helper).
 */
public class DefaultDownloadNotificationHelper<T extends BaseNotificationItem> extends FileDownloadNotificationHelper<T> {
}

package cn.evledex.downloaderutils.library.notification;

/**
 * A download's notification; the engine's notification item does the work, a subclass draws it in
 * show(statusChanged, status, isShowProgress).
 */
public abstract class BaseNotificationItem extends com.liulishuo.filedownloader.notification.BaseNotificationItem {

    public BaseNotificationItem(int id, String title, String desc) {
        super(id, title, desc);
    }
}

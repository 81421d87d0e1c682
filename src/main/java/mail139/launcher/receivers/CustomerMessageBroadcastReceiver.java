/*
 * Turns push messages into new-mail notifications. Both normal and complex messages go to
 * showMailNotification. It skips the desktop-exit topic and anything received while the
 * mail-notify preference is off. Otherwise it parses the XML content into a map and builds an
 * intent that opens MainActivity with the mail id. It then posts through AppSession under a
 * rotating id. The static counter is the only state kept between broadcasts, so notification ids
 * keep cycling across messages.
 */
package mail139.launcher.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.receiver.MessageReceiver;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import mail139.launcher.R;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.utils.Logger;
import mail139.launcher.utils.XmlMapParser;
import mail139.launcher.utils.AppSession;
import mail139.launcher.utils.Preferences;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 自定义消息通知<p/>
 * 覆盖所有方法以处理用户自定义的消息和通知
 */
public class CustomerMessageBroadcastReceiver extends MessageReceiver {

    private static final String TAG = "PNSReceiver";
    /**
     * 桌面启动器退出
     */
    private static final String DESKTOP_EXIT_TOPIC = "桌面启动器退出";
    /**
     * Static, so it is shared by every receiver instance in the process. It starts at 1 and is
     * incremented before use, so the first notification gets id 2.
     */
    private static int notificationCounter = 1;

    @Override
    public void onComplexMessage(Context context, PNSMessage message) {
        Logger.debug(TAG, "this is complex message " + message.toString());
        // Complex messages take the same notification path as normal ones; only the log line
        // differs.
        showMailNotification(context, message.getTopic(), message.getContent());
    }

    @Override
    public void onMessageReceived(Context context, PNSMessage message) {
        Logger.debug(TAG, "this is normal message " + message.getContent());
        showMailNotification(context, message.getTopic(), message.getContent());
    }

    @Override
    public void onMessageClicked(Context context, String s) {
        Logger.debug(TAG, "this is clicked message, " + s);
    }

    /**
     * 基本认证回调方法
     */
    @Override
    public void onAuth(Context context, String s, int errorCode) {
        Logger.debug(TAG, "this is onAuth callback>>>>s = " + s + ">>>>i = " + errorCode);
    }

    private void showMailNotification(Context context, String topic, String content) {
        // When the preference has never been written it defaults to true, so notifications are on
        // out of the box.
        boolean notifictionEnable = Preferences.getInstance().getBoolean("key_mail_notify", true);
        // The exit topic is checked first and returns whatever the preference says, so that
        // message never produces a notification.
        if (DESKTOP_EXIT_TOPIC.equals(topic))
            return;
        if (notifictionEnable) {
            HashMap<String, String> map = null;
            try {
                // convert the content(xml string) to Map
                map = XmlMapParser.parse(content);
                // A null parse result means no notification; the finally block still runs but has
                // nothing to clear.
                if (map == null)
                    return;
                String mid = map.get("mailMsgId");
                String fromMail = map.get("mailFrom");
                // notification notice
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK is needed because the activity is started from a receiver context, not
                // an activity; CLEAR_TOP brings an existing MainActivity forward and drops
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                // The mail id travels inside a nested bundle under "custom_request", with
                // request_action 2 alongside it.
                bundle.putInt("request_action", 2);
                bundle.putString("request_key_mail_id", mid);
                intent.putExtra("custom_request", bundle);
                Logger.debug(TAG, "mid: " + mid);
                String mailTitle = String.format("%s发来一封邮件", fromMail);
                Logger.debug(TAG, "mail title: " + mailTitle);
                Logger.debug(TAG, "mail topic: " + topic);
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(System.currentTimeMillis());
                String  hour = String.valueOf(cl.get(Calendar.HOUR_OF_DAY));
                // Minutes below 10 get a leading zero, for example 7 becomes "07" while 42 stays
                // "42".
                String mimute = String.valueOf(cl.get(Calendar.MINUTE)>9?cl.get(Calendar.MINUTE):"0"+ cl.get(Calendar.MINUTE));
                notificationCounter++;
                Logger.debug("test", "notificationId: " + notificationCounter);
                // Counter values 2, 3, 4, 5, 6 give ids 2, 3, 4, 0, 1. At most five ids are in
                // use, so the sixth mail reuses the first mail's id.
                int notificationId = notificationCounter % 5;
                Logger.debug("test", "new mail notification");
                AppSession.getInstance().showNotification(notificationId,
                        R.mipmap.ic_launcher,
                        null,
                        mailTitle,
                        intent,
                        topic);

            } catch (XmlPullParserException e) {
                // Malformed XML is only printed, and no notification is shown for that message.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on both the success and the exception paths.
                if (map != null)
                    map.clear();
            }
        }
    }
}

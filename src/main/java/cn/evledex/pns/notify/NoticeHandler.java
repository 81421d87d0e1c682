package cn.evledex.pns.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.data.RxMessage;
import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.helper.PNSAppStore;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.packet.MessagePacket;

/**
 * Hands messages from the push service to the app's MessageReceiver, and shows and answers the SDK's own
 * notifications.
 */
public class NoticeHandler {
	private static final String TAG = "NoticeHandler";
	private static final String EXTRA_MESSAGE = "cn.evledex.extra_message";
	/** The manifest's signature permission: only the SDK's other apps, signed alike, may hear a relayed message. */
	private static final String PERMISSION_MESSAGE = "cn.evledex.pns.permission.MESSAGE";

	/** A received packet, to this app's receiver; it counts as bound once a bind of this app has succeeded. */
	public static void sendMessageBroadcast(Context context, MessagePacket packet) {
		RxMessage message = new RxMessage().populateFrom(packet);
		boolean bound = PNSAppStore.getInstance(context).findAppByPkg(context.getPackageName()) != null;
		message.setBindFlag((byte) (bound ? 1 : 0));
		broadcast(context, "cn.evledex.pns.intent.MESSAGE", context.getPackageName(), message);
	}

	/** A broadcast message, passed on to the other apps of the SDK that hold PERMISSION_MESSAGE. */
	public static void sendMessageBroadcast(Context context, RxMessage message) {
		broadcast(context, "cn.evledex.pns.intent.BROADCAST", null, message);
	}

	public static void sendMessageBroadcastToSelf(Context context, RxMessage message) {
		broadcast(context, "cn.evledex.pns.intent.BROADCAST", context.getPackageName(), message);
	}

	/** A message for a module of this app, on the module's own action. */
	public static void sendPushAction(Context context, RxMessage message, String id) {
		broadcast(context, "cn.evledex.pns.intent." + id, context.getPackageName(), message);
	}

	private static void broadcast(Context context, String action, String pkg, RxMessage message) {
		Intent intent = new Intent(action);
		intent.setPackage(pkg);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent, pkg == null ? PERMISSION_MESSAGE : null);
	}

	/** Shows the message (topic and content); a click or a delete comes back as an OpMessage. */
	public static void showNotification(Context context, int icon, RxMessage message) {
		int id = String.valueOf(message.getMsgId()).hashCode();
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(message.getTopic())
				.setContentText(message.getContent())
				.setAutoCancel(true)
				.setContentIntent(opIntent(context, NotifyAction.CLICK, message, id))
				.setDeleteIntent(opIntent(context, NotifyAction.DELETE, message, id))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	private static PendingIntent opIntent(Context context, NotifyAction action, RxMessage message, int id) {
		OpMessage op = new OpMessage(message.getTopic(), action.code);
		op.extra = message.getMsgId();
		Intent intent = new Intent("cn.evledex.pns.intent.MESSAGE_ACTION");
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, op);
		return PendingIntent.getBroadcast(context, id * 2 + action.code, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Opens the app. */
	public static void handleClick(Context context, String topic, String msgId) {
		PNSLoger.d(TAG, "clicked " + msgId + " " + topic);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}

	/** Removes the message's notification. */
	public static void handleDelete(Context context, String topic, String msgId) {
		PNSLoger.d(TAG, "deleted " + msgId + " " + topic);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(String.valueOf(msgId).hashCode());
	}
}

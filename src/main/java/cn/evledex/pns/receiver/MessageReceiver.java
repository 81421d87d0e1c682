/*
 * Receives push broadcasts and routes them by action to abstract callbacks that an app subclass
 * implements. Plain messages are decoded with the app's metadata key and then dispatched by remind
 * mode. Depending on the mode they reach onMessageReceived, become a notification, are
 * rebroadcast, or are matched against a module list. Operation messages for click, delete and auth
 * go to NoticeHandler or to the bind broadcast. Any other action in the pns intent namespace is
 * passed straight to onComplexMessage.
 */
package cn.evledex.pns.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.evledex.pns.data.RxMessage;
import cn.evledex.pns.data.message.OpMessage;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.data.message.RemindMode;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushConfig;
import cn.evledex.pns.helper.UidManager;
import cn.evledex.pns.notify.NoticeHandler;
import cn.evledex.pns.notify.NotifyAction;
import cn.evledex.pns.storage.DeviceUtils;
import cn.evledex.pns.storage.MetaDataReader;
import cn.evledex.pns.storage.PackageUtils;

/**
 * 消息接收
 */
public abstract class MessageReceiver extends BroadcastReceiver {
	private final String TAG = "MessageReceiver";

	public abstract void onComplexMessage(Context context, PNSMessage message);

	/**
	 * 接收消息
	 */
	public abstract void onMessageReceived(Context context, PNSMessage message);

	/**
	 * 消息点击事件
	 * 
	 */
	public abstract void onMessageClicked(Context context, String messageTitle);

	/**
	 * 鉴权回调
	 * 
	 * @param context
	 * @param cid
	 * @param errorCode
	 */
	public abstract void onAuth(Context context, String cid, int errorCode);

	/**
	 * 接收消息
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stores the application context first, so helpers called during dispatch can use it.
		PushConfig.setAppContext(context.getApplicationContext());
		
		PNSLoger.d(TAG, "MessageReceiver action is " + intent.getAction());
		// 服务发过来的消息
		if (intent.getAction().equals("cn.evledex.pns.intent.MESSAGE")) {
			// The extra is decoded with the key read from manifest metadata before dispatch, so
			// dispatchMessage only ever sees decoded content.
			RxMessage normalMessage = intent
					.getParcelableExtra("cn.evledex.extra_message");
			dispatchMessage(context,
					normalMessage.decodeContent(MetaDataReader.getPnsKey(context)));

		}
		// 消息相关操作
		else if (intent.getAction().equals("cn.evledex.pns.intent.MESSAGE_ACTION")) {
			OpMessage message = intent
					.getParcelableExtra("cn.evledex.extra_message");
			PendingIntent intent2 = intent.getParcelableExtra("app");
			String appName = "";
			// appName stays empty when no "app" PendingIntent is attached; setPushPackage then
			// falls back to this app's own package name.
			if (intent2 != null) {
				appName = intent2.getTargetPackage();
			}
			dispatchOpMessage(context, message, appName);
		} else if (intent.getAction().matches(
				"^cn.evledex.pns.intent..{1,}")) {
			PNSMessage pnsMessage = intent
					.getParcelableExtra("cn.evledex.extra_message");
			// matches() must cover the whole action, and its unescaped dots match any character,
			// so any other action that starts with the namespace and has at least two more
			// characters lands here.
			onComplexMessage(context, pnsMessage);
		} else {
			PNSLoger.d(TAG, "MessageReceiver action is invalid ");

		}
	}

	/**
	 * 消息分发
	 * 
	 * @param context
	 * @param message
	 */
	private void dispatchMessage(Context context, RxMessage message) {
		PNSLoger.d(TAG,
				"notification Message pushMode is: "+ message.getPushMode());
		
		// NORMAL messages reach the callback only when the bind flag is non-zero and the uid was
		// bound through UidManager. NOTICE and BROADCAST_HANLDED only show a notification.
		// BROADCAST both calls the callback and rebroadcasts the message.
		switch (RemindMode.fromCode(message.getPushMode())) {
		case NORAML:
			PNSLoger.d(TAG, "receiver a noraml message");
			if (message.getBindFlag() == 0
					|| TextUtils.isEmpty(message.getUid())) {
				PNSLoger.d(TAG, "this message uid is ignore");
			} else {
				if (UidManager.containsUid(context.getApplicationContext(), message.getUid())) {
					PNSLoger.d(TAG, "MessageReceiver uid is success");
					onMessageReceived(context, message);
				} else {
					PNSLoger.d(TAG, "MessageReceiver uid: "
							+ message.getUid() + " is ignore");
				}
			}
			break;
		case NOTICE:
			PNSLoger.d(TAG, "receiver a notice message");
			NoticeHandler.showNotification(context, PackageUtils.getAppIcon(context), message);
			break;
		case BROADCAST:
			PNSLoger.d(TAG, "receiver a broadcast message");
			onMessageReceived(context, message);
			NoticeHandler.sendMessageBroadcast(context, message);
			break;
		case COMPLEX:
			PNSLoger.d(TAG, "receiver a complex message");
			dispatchComplexMessage(context, message);
			break;
		case BROADCAST_HANLDED:
			PNSLoger.d(TAG, "receiver need hanlder Broadcast message");
			NoticeHandler.showNotification(context, PackageUtils.getAppIcon(context), message);
			break;
		default:
			PNSLoger.d(TAG, "receiver a error message,now is not support ");
			break;
		}

	}

	private void dispatchOpMessage(Context context, OpMessage message, String appName) {
		// Only CLICK, DELETE and AUTH cause work; BINDED and UNBIND responses are logged and
		// dropped.
		switch (NotifyAction.fromCode(message.action)) {
		case BINDED:
			PNSLoger.d(TAG, "this is a binded message resp");
			break;
		case UNBIND:
			PNSLoger.d(TAG, "this is a unbind message resp");
			break;
		case CLICK:
			PNSLoger.d(TAG, "this is a click message resp");
			NoticeHandler.handleClick(context, message.content, message.extra);
			break;
		case DELETE:
			PNSLoger.d(TAG, "this is a delete message resp");
			NoticeHandler.handleDelete(context, message.content, message.extra);
			break;
		case AUTH:
			PNSLoger.d(TAG, "this is a auth message resp");
			setPushPackage(context, message.content, appName);
			break;
		default:
			break;
		}

	}

	/**
	 * An empty uid sends the message back to this app. With no device module, the message goes to
	 * the callback. Otherwise it is forwarded only when its derived id is in the module list.
	 */
	private void dispatchComplexMessage(Context context, RxMessage message) {
		if (TextUtils.isEmpty(message.getUid())) {
			NoticeHandler.sendMessageBroadcastToSelf(context, message);
			return;
		} else if (TextUtils.isEmpty(DeviceUtils.getModule())) {
			onMessageReceived(context, message);
			PNSLoger.d(TAG, "this is complexMessage mouldle is null");
		} else {
			byte leId = message.getModuleSerial();
			PNSLoger.d(TAG, "this complexMessage mouldle ModuleSerial is "+ leId);
			// The id is characters 6 through 17 of the md5 of the signed serial's decimal text; a
			// serial of 5 hashes "5", and -3 hashes "-3".
			String id = DeviceUtils.md5(String.valueOf(leId)).substring(6, 18)
					.trim();
			if (DeviceUtils.isInModuleList(id)) {
				NoticeHandler.sendPushAction(context, message, id);
			} else {
				PNSLoger.d(TAG, "no this module id ");
			}
		}

	}

	/**
	 * 设置包名
	 * 
	 * @param context
	 * @param value
	 */
	protected void setPushPackage(Context context, String value, String appName) {
		// Subclasses may override this; the default sends the bind broadcast for the target
		// package, or for this app when none came with the intent.
		if (TextUtils.isEmpty(appName)) {
			appName = context.getPackageName();
		}
		BroadcastSender.sendBindActionBroadcast(context, appName);
	}

}

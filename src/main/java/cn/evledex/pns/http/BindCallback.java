/*
 * Handles the server reply to a bind request built by HttpApi.createBindTask and keeps the stored
 * bind status in step with the outcome. An HTTP error, a reply that is not a BindResult, or a code
 * other than "S_OK" marks the device as unbound, which makes HttpManager's bind check call bind
 * again. On "S_OK" it stores the app id, package name and uid in PNSAppStore and saves the bind
 * time that HttpManager checks for expiry. Unless PushUtility reports a single app, it also
 * broadcasts the new entry.
 */
package cn.evledex.pns.http;

import android.content.Context;
import android.os.Parcelable;

import cn.evledex.net.http.request.ResponseListener;
import cn.evledex.pns.data.PNSApp;
import cn.evledex.pns.helper.AppPrefs;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSAppStore;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PushUtility;
import cn.evledex.pns.device.response.BindResult;

/**
 * 回调类
 * 绑定成功后，添加缓存，发送广播
 *
 */
public class BindCallback implements ResponseListener {
	/**
	 * owner指向HttpApi
	 */
	final HttpApi owner;
	/**
	 * The uid that was sent in the bind body, kept so that a successful reply is stored with the
	 * same value.
	 */
	private String uid;
	
	public BindCallback(HttpApi owner, String uid) {
		this.owner = owner;
		this.uid = uid;
	}

	@Override
	public void onError(final int resultCode, final String summary) {
		PNSLoger.e("PNSHttpApi", "Http error code:" + resultCode + "Summary:" + summary);
		AppPrefs.setBindStatus(owner.context.getApplicationContext(), false);
	}

	@Override
	public void onSuccess(Object validEntity) {
		if (null == validEntity || !(validEntity instanceof BindResult)) {
			PNSLoger.d("PNSHttpApi", "bind uid is fail ");
			AppPrefs.setBindStatus(owner.context.getApplicationContext(), false);
			return;
		}
		BindResult result = (BindResult) validEntity;
		if (result.code.equals("S_OK")) {
			//绑定成功,添加一个APP到缓存
			PNSApp app = new PNSApp();
			app.setAppId(AppPrefs.getLoginValue(owner.context));
			app.setPkgName(owner.context.getPackageName());
			app.setUid(uid);
			PNSAppStore.getInstance(owner.context).addApp(app);
			AppPrefs.setBindStatus(owner.context, true);
			// Read back by HttpManager.isBindExpired; once this time is more than 172800000 ms in
			// the past, the next bind check binds again.
			AppPrefs.setBindTime(owner.context, System.currentTimeMillis());
			// 通知主进程绑定成功
			if (!PushUtility.isSingleApp()) {
				BroadcastSender.sendSyncBroadcast((Context) owner.context, (Parcelable) app);
				PNSLoger.d("PNSHttpApi", "bind uid is success send to sync");
			}
		} else {
			PNSLoger.d("PNSHttpApi", "bind uid is fail," + result.toString());
			AppPrefs.setBindStatus(owner.context.getApplicationContext(), false);
		}
	}
}

/*
 * Serves as the app's single entry point to the push SDK, a lazily created singleton bound to the
 * application context. init saves login defaults, the device id and the update timestamp, then
 * starts the push service unless push should run and a push service is already running. Binding
 * and unbinding uids clears the stored bind status, updates the local uid set and notifies the
 * service. resumeService and stopService flip the persisted switch and either start the service or
 * broadcast a restart.
 */
package cn.evledex.pns.sdk;

import android.content.Context;
import android.util.Log;

import cn.evledex.pns.data.cache.ConfigManager;
import cn.evledex.pns.helper.AppPrefs;
import cn.evledex.pns.helper.BroadcastSender;
import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.helper.PrefsUtil;
import cn.evledex.pns.helper.PstPrefs;
import cn.evledex.pns.helper.PushConfig;
import cn.evledex.pns.helper.PushPrefs;
import cn.evledex.pns.helper.PushUtility;
import cn.evledex.pns.helper.ServiceHelper;
import cn.evledex.pns.helper.UidManager;
import cn.evledex.pns.progurad.NoProgurad;
import cn.evledex.pns.storage.DeviceUtils;
import cn.evledex.pns.storage.MetaDataReader;
import cn.evledex.pns.storage.PackageUtils;

import java.util.List;

public class PushManager implements NoProgurad {
	private final String TAG = "PushManager";

	private static PushManager instance = null;

	/**
	 * Static and set by the first constructor call; every method that takes no context reads it.
	 */
	private static Context appContext;

	/**
	 * Static, so the flag is shared by every reference and is not persisted across process
	 * restarts.
	 */
	private static boolean locationEnabled = false;

	private TaskFace taskCallback;

	private PushManager(Context context) {
		appContext = context.getApplicationContext();
		PushConfig.setAppContext(appContext);
		// Reloads saved uids so later bind and unbind calls update the existing set rather than an
		// empty one.
		UidManager.restoreUids(context);
	}

	private void startWork(Context context) {
		if (isContextValid(context)) {
			initModules(context);
			PstPrefs.setSwitchEnabled(context, true);
			PushUtility
					.updateServiceInfo(context, true, true);

			boolean fail = PushUtility.shouldRunPush(context);
			List<String> servies = PushUtility
					.getRunningPushServices(context);

			// Logs only when push should run and a push service is already running; in any other
			// case it starts the service.
			if (fail && !servies.isEmpty()) {

				PNSLoger.d(TAG, "startWork is running normal ");
			} else {
				PNSLoger.d(TAG, "startWork at time of " + System.currentTimeMillis());
				ServiceHelper.startService(context);
			}
		}
	}

	/**
	 * Clears the stored bind status before updating uids, so the bind action that follows is sent
	 * with bind status false. bindUid passes 2 and unBindUid passes 1.
	 */
	private void updateUid(Context context, String[] uid, int addOrDelete) {
		AppPrefs.setBindStatus(context, false);

		UidManager.updateUids(context, uid, addOrDelete);

		BroadcastSender.sendBindActionDirect(context);

	}

	private void initModules(Context context) {
		AppPrefs.saveLoginDefaults(context);
		PushConfig.saveDevice(context, DeviceUtils.getCid(context));
		PushPrefs.setTimestamp(context,
				PackageUtils.getLastUpdateTime(context));

	}

	/**
	 * 检查上下文是否有效
	 * 
	 * @return boolean
	 */
	private boolean isContextValid(Context context) {
		if (context == null) {
			Log.e(TAG, "Context is null!");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 创建PushManager实体(单例)
	 * 
	 * @param context
	 * @return PushManager
	 */
	public static PushManager getInstance(Context context) {
		if (instance == null) {
			synchronized (PushManager.class) {
				if (instance == null) {
					instance = new PushManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * debug模式
	 * 
	 * @param enabled
	 */
	public void setDebugMode(boolean enabled) {
		AppPrefs.setDebugEnabled(appContext, enabled);
		PNSLoger.setEnable(enabled);
	}
	
	public boolean getIsLocation() {
		// Reads the static field through this; the value is the same for any caller.
		return this.locationEnabled;
	}

	/**
	 * 是否开启当地的标识，获取地址信息将更加准确
	 * 
	 * @param locationState
	 */
	public void setIsLocation(boolean locationState) {
		this.locationEnabled = locationState;
	}
	
	public void setNDKFlag(boolean enabled) {
		// Only stores the preference; no service is started or stopped here.
		AppPrefs.setNdkHelpLive(appContext, enabled);
	}
	/**
	 * 开启服务
	 */
	public void resumeService() {
		if (isContextValid(appContext)) {
			PstPrefs.setSwitchEnabled(appContext, true);

			PushUtility.updateServiceInfo(appContext,
					true, true);
			// Both resume and stop set the restart flag; stopService also saves the switch as off
			// before broadcasting a restart to its own package.
			PstPrefs.setNdRestart(appContext, true);

			ServiceHelper.startService(appContext);

		}
	}
	/**
	 * 停止服务
	 */
	public void stopService() {
		if (isContextValid(appContext)) {

			PstPrefs.setSwitchEnabled(appContext, false);
			PushUtility.updateServiceInfo(appContext,
					true, false);
			PstPrefs.setNdRestart(appContext, true);
			
			PushUtility.sendRestartBroadcast(appContext, appContext.getPackageName());
		}
	}

	/**
	 * 绑定UID
	 * 
	 * @param uid
	 */
	public void bindUid(String uid) {
		bindUid(new String[] { uid });
	}

	/**
	 * 绑定UID(多个)
	 * 
	 * @param uid
	 */
	public void bindUid(String[] uid) {
		if (isContextValid(appContext)) {
			updateUid(appContext, uid, 2);
		}
	}

	public void unBindUid(String uid) {
		unBindUid(new String[] { uid });
	}

	public void unBindUid(String[] uid) {
		if (isContextValid(appContext)) {
			for (String item : uid) {
				// Each uid gets its own server unbind broadcast before the local set is updated in
				// one call.
				BroadcastSender.sendUnbindServerDirect(appContext, item);
			}
			updateUid(appContext, uid, 1);
		}
	}

	/**
	 * 设置任务回调
	 * 
	 * @param taskFace
	 */
	public void setTaskCallback(TaskFace taskFace) {
		taskCallback = taskFace;
	}

	public void init() {
		
		initModules(appContext);
		// initModules runs here, and startWork runs it again when the context is non-null.
		startWork(appContext);

	}

	public void report() {
		BroadcastSender.sendReportBroadcast(appContext);
	}

	public String getCid() {
		return DeviceUtils.getCid(appContext);
	}

	/**
	 * 设置标签（空实现）
	 * 
	 * @param tagName
	 * @param tagValue
	 */
	public void setTag(String tagName, String tagValue) {

	}

	/**
	 * 删除标签（空实现）
	 * 
	 * @param tagName
	 * @param tagValue
	 */
	public void delTag(String tagName, String tagValue) {

	}

	/**
	 * SDK版本
	 * 
	 * @return int
	 */
	public int getVersion() {
		return PrefsUtil.getApiLevel();
	}

	
	public TaskFace getTaskCallback() {
		return taskCallback;
	}

	public void test() {
		Log.d(TAG, ConfigManager.getInstance(appContext).getServerConfig().toString());
		// Uses the same md5 substring as the module id in MessageReceiver, here for serial 2.
		Log.d(TAG, DeviceUtils.md5(String.valueOf(2)).substring(6, 18)
				.trim());
		Log.i(TAG, MetaDataReader.getPnsId(appContext));
		Log.i(TAG, AppPrefs.getLoginValue(appContext));
	}

}

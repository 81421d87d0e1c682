/*
 * Stores and reads push settings through ParamStore: the package name and priority saved when this
 * app claims the local socket, and the device id that registration checks compare against. It also
 * holds the process-wide application Context, which PushSdkCore's constructor sets.
 */
package cn.evledex.pns.helper;

import android.content.Context;

import cn.evledex.pns.storage.ParamStore;

public class PushConfig {

	/**
	 * Null until setAppContext is called, so getAppContext returns null before PushSdkCore is
	 * first created.
	 */
	private static Context appContext = null;
	
	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		PushConfig.appContext = context;
	}

	/**
	 * 保存当前package
	 */
	public static void savePackageName(Context context, String packageName) {
		// PushSdkCore calls this with its own package name right after it binds the local socket,
		// so the stored name marks the current socket holder.
		putStringValue(context, "cn.evledex.pns.pkg_name", packageName);
	}
	
	/**
	 * 保存String
	 */
	private static void putStringValue(Context context, String key, String defaultValue) {
		ParamStore.putString(context, key, defaultValue);
	}

	/**
	 * 保存Int
	 */
	private static void putIntValue(Context context, String key, int defaultValue) {
		ParamStore.putInt(context, key, defaultValue);
	}

	/**
	 * 保存当前package的 apiLevel
	 */
	public static void savePriority(Context context, int priority) {
		// Stored as an int under the "prio" key; PushSdkCore passes PrefsUtil.getApiLevel() here.
		putIntValue(context, "cn.evledex.pns.prio", priority);
	}
	
	/**
	 * 获取package Name
	 */
	public static String getSavedPackageName(Context context) {
		return getStringValue(context, "cn.evledex.pns.pkg_name");
	}

	/**
	 * RegistrationManager overwrites this with DeviceUtils.getCid before re-sending auth or bind,
	 * so a later check sees the new id as current.
	 */
	public static void saveDevice(Context context, String device) {
		putStringValue(context, "cn.evledex.pns.device", device);
	}
	public static String getSavedDevice(Context context) {
		return getStringValue(context, "cn.evledex.pns.device");
	}
	
	/**
	 * 获取String
	 */
	private static String getStringValue(Context context, String key) {
		return ParamStore.getSystemOrStoredString(context, key);
	}
}

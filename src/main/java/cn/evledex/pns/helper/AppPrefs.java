/*
 * Stores and reads the SDK's per-app flags and values in the SharedPreferences file named after
 * the host package, which getPrefs opens in private mode on every call. Each setter commits
 * synchronously, either through PrefsUtil or through its own editor. Getters supply fixed
 * defaults, so an unset key reads as false, empty, the current time or, for the ndk flag, true.
 * The three public key constants are shared with other classes, and BroadcastSender opens the same
 * file directly to read APP_AL_VALUE.
 */
package cn.evledex.pns.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.evledex.pns.storage.DeviceUtils;
import cn.evledex.pns.storage.MetaDataReader;

public final class AppPrefs {
    private static final String APP_BIND_CACHE = "bind_cache";
    private static final String APP_BIND_STATUS = "bind_status";
	public static final String APP_AL_TYPE = "cn.evledex.pns.LONGIN_TYPE";
    public static final String APP_AL_VALUE = "cn.evledex.pns.LONGIN_VALUE";
    public static final String APP_DEVICE_ID = "cn.evledex.pns.DEVICED_ID";
    private static final String APP_AUTH_STATUS = "auth_status";
    private static final String APP_NDK_HELP_LIVE = "ndk_help_live";
    private static final String SDK_DEBUG = "debug";
    private static final String APP_BIND_TIME = "bind_time";
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
    /**
     * Writes type 0, the meta-data id and the device id into one editor, so a single commit stores
     * all three together; getLoginValue reads the value back later.
     */
    public static void saveLoginDefaults(Context context){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(APP_AL_TYPE, 0);
        editor.putString(APP_AL_VALUE, MetaDataReader.getPnsId(context));
        editor.putString(APP_DEVICE_ID, DeviceUtils.getCid(context));
        editor.commit();
    }

    public static void setBindCache(Context context, String cache) {
        PrefsUtil.putStringValue(getPrefs(context), APP_BIND_CACHE, cache);
    }

    public static void setAuthStatus(Context context, boolean auth) {
        PrefsUtil.putBooleanValue(getPrefs(context), APP_AUTH_STATUS, auth);
    }

    /**
     * Falls back to the meta-data id when no value was saved or an empty one was, so callers get
     * the same value before and after saveLoginDefaults.
     */
    public static String getLoginValue(Context context){
        SharedPreferences prefs =  getPrefs(context);
        String loginValue = prefs.getString(AppPrefs.APP_AL_VALUE, "");
        if(TextUtils.isEmpty(loginValue)){
            loginValue = MetaDataReader.getPnsId(context);
        }
        return loginValue;
    }

    public static void setBindStatus(Context context, boolean bindStatus) {
        PrefsUtil.putBooleanValue(getPrefs(context), APP_BIND_STATUS, bindStatus);
    }

    public static void setDebugEnabled(Context context, boolean bEnable) {
        PrefsUtil.putBooleanValue(getPrefs(context), SDK_DEBUG, bEnable);
    }

    public static boolean isAuthStatus(Context context) {
        return getPrefs(context).getBoolean(APP_AUTH_STATUS, false);
    }

    /**
     * An unset bind time reads as the current clock, so an elapsed time computed from it is about
     * zero until setBindTime has run.
     */
    public static long getBindTime(Context context){
        return getPrefs(context).getLong(APP_BIND_TIME, System.currentTimeMillis());
    }

    public static void setBindTime(Context context, long time) {
        getPrefs(context).edit().putLong(APP_BIND_TIME, time).commit();
    }

    public static void setNdkHelpLive(Context context, boolean isLive) {
        PrefsUtil.putBooleanValue(getPrefs(context), APP_NDK_HELP_LIVE, isLive);
    }

    public static boolean isBindStatus(Context context) {
        return getPrefs(context).getBoolean(APP_BIND_STATUS, false);
    }

    public static String getBindCache(Context context) {
        return getPrefs(context).getString(APP_BIND_CACHE, "");
    }

    public static boolean isDebugEnabled(Context context) {
        return getPrefs(context).getBoolean(SDK_DEBUG, false);
    }

    /**
     * Unlike the other flags here this defaults to true, so the flag counts as live until it is
     * set to false.
     */
    public static boolean isNdkHelpLive(Context context) {
        return getPrefs(context).getBoolean(APP_NDK_HELP_LIVE, true);
    }
}

/*
 * Reads and writes a small set of values in the private "pst" preferences file: a heartbeat long,
 * a restart flag and an enabled/disabled switch. setSwitchEnabled ties the switch to the restart
 * flag, which is stored as an int and compared against PrefsUtil.getApiLevel.
 */
package cn.evledex.pns.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 常用的sp数据存取, 请统一key, 尽量写成方法形式
 */
public final class PstPrefs {
	public static SharedPreferences getPstPrefs(Context context, int mode) {
		return context.getSharedPreferences("pst", Context.MODE_PRIVATE);
	}

    /** Heartbeat */
    private static final String APP_HEART_BEAT = "h";
    public static void saveHeartbeat(Context context, long value) {
        PrefsUtil.putLongValue(getPrefs(context), APP_HEART_BEAT, value);
    }

    /** NeedDRestart */
    // 记录是否需要重启
    private static final String APP_NEED_D_RESTART = "nd_restart";
    public static void setNdRestart(Context context, boolean restart) {
        short apiLevel = PrefsUtil.getApiLevel();
        // Passing true stores 0 and passing false stores the current level. With level 31,
        // needsRestart then reads 31 > 0 as true and 31 > 31 as false.
        short value = restart ? 0 : apiLevel;
        PrefsUtil.putIntValue(getPrefs(context), APP_NEED_D_RESTART, value);
    }
    public static boolean needsRestart(Context context) {
        // A missing flag reads as 0, so a restart counts as needed until setNdRestart(context,
        // false) has run.
        int flag = getPrefs(context).getInt(APP_NEED_D_RESTART, 0);
        short apiLevel = PrefsUtil.getApiLevel();
        return apiLevel > flag;
    }

    /** switch */
    private static final String SDK_SWITCH_ENABLED = "s_e";
    public static String getSwitchState(Context context) {
        return getPrefs(context).getString(SDK_SWITCH_ENABLED, "default");
    }
    /**
     * Going from "disabled" to enabled marks a restart as needed before the new state is saved.
     * Enabling from "default" or "enabled", or disabling, leaves the restart flag untouched.
     */
    public static void setSwitchEnabled(Context context, boolean sdkEnabled) {
        String value = sdkEnabled ? "enabled" : "disabled";
        final String switchState = getSwitchState(context);
        if (sdkEnabled) {
            if ("disabled".equals(switchState)) {
                setNdRestart(context, true);
            }
        }
        PrefsUtil.putStringValue(getPrefs(context), SDK_SWITCH_ENABLED, value);
    }

    public static long getHeartbeat(Context context) {
        return getPrefs(context).getLong(APP_HEART_BEAT, 0L);
    }

    public static void clearHeartbeat(Context context) {
        getPrefs(context).edit().remove(APP_HEART_BEAT).commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("pst", Context.MODE_PRIVATE);
    }
}

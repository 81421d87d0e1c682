/*
 * Wraps SharedPreferences writes so that each put opens its own editor and commits synchronously.
 * getApiLevel returns the fixed value 31, which PstPrefs, UidManager and BroadcastSender compare
 * against.
 */
package cn.evledex.pns.helper;

import android.content.SharedPreferences;

/**
 * SharedPreferences Helper class
 */
public class PrefsUtil {

    public static short getApiLevel() {
        return 31;
    }
    static void putIntValue(SharedPreferences prefs, String prefName, int prefValue) {
        prefs.edit().putInt(prefName, prefValue).commit();
    }
    static void putLongValue(SharedPreferences prefs, String prefName, long prefValue) {
        prefs.edit().putLong(prefName, prefValue).commit();
    }
    static void putStringValue(SharedPreferences prefs, String prefName, String prefValue) {
        prefs.edit().putString(prefName, prefValue).commit();
    }
    static void putBooleanValue(SharedPreferences prefs, String prefName, boolean prefValue) {
        prefs.edit().putBoolean(prefName, prefValue).commit();
    }
}

/*
 * Static helpers that read and write booleans, strings and ints in the app's private "userInfo"
 * preferences file, opening it through the given Context on every call. Each write is a single-key
 * edit saved with commit before the method returns. When a key is absent, the defaults are false,
 * null and -1.
 */
package com.ar.quaroro;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * If a key was stored under another type, SharedPreferences throws ClassCastException instead
     * of returning the default; the same holds for getString and getInt.
     */
    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        // commit blocks the calling thread until the change is written to disk.
        edit.commit();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key,
                                   String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Removes every key in "userInfo", not only those written through this class.
     */
    public static void clear(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "userInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.commit();
    }
}

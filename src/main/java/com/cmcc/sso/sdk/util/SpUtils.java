/*
 * Reads and writes strings in the SDK's private preferences file; UserPreferenceFlags keeps its
 * booleans in the same file through sp.
 */
package com.cmcc.sso.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings ("lastLogTime", the flow polling "interval", ...).
 */
public class SpUtils {

    static final String FILE = "cmcc_sso_sdk";

    static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String get4Sp(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void save2Sp(Context context, String key, String value) {
        // apply writes to disk in the background, but a get4Sp right after already returns the new
        // value.
        sp(context).edit().putString(key, value).apply();
    }
}

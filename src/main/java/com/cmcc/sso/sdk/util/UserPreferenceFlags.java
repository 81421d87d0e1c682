package com.cmcc.sso.sdk.util;

import android.content.Context;

/**
 * The user's choices in the SDK's screens, such as not being offered the free-data plan again.
 */
public class UserPreferenceFlags {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return SpUtils.sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SpUtils.sp(context).edit().putBoolean(key, value).apply();
    }
}

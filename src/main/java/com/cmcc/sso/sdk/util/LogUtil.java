package com.cmcc.sso.sdk.util;

import android.util.Log;

import com.cmcc.sso.sdk.common.Config;
import com.cmcc.sso.sdk.common.Property;

/**
 * The SDK's log: android.util.Log under Property.TAG, on by default outside the RELEASE environment.
 * AuthnHelper copies the device log into the SDK's log file.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "CMCC_SSO";
    private static boolean enabled = Property.ENVIRONMENT != Config.ENV.RELEASE;

    public static void enableLog() {
        enabled = true;
    }

    public static void disableLog() {
        enabled = false;
    }

    private static String tag() {
        return Property.TAG != null ? Property.TAG : DEFAULT_TAG;
    }

    public static void debug(String msg) {
        if (enabled) Log.d(tag(), String.valueOf(msg));
    }

    /** The two-part forms log both parts on one line. */
    public static void debug(String what, String msg) {
        debug(what + " " + msg);
    }

    public static void info(String msg) {
        if (enabled) Log.i(tag(), String.valueOf(msg));
    }

    public static void info(String what, String msg) {
        info(what + " " + msg);
    }

    public static void warn(String msg) {
        if (enabled) Log.w(tag(), String.valueOf(msg));
    }

    public static void error(String msg) {
        if (enabled) Log.e(tag(), String.valueOf(msg));
    }
}

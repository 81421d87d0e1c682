/*
 * Wraps android.util.Log so that every level stays silent unless the shared DEBUG switch is on.
 */
package mail139.launcher.utils;

import android.util.Log;

/**
 * The app's log: lines go to android.util.Log while DEBUG is on.
 */
public final class Logger {
    /**
     * A mutable static that is read on every call, so changing it at run time takes effect at
     * once. It is false by default.
     */
    public static boolean DEBUG = false;

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log rejects null messages.
        if (DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        // log writes at warning level.
        if (DEBUG) Log.w(tag, String.valueOf(msg));
    }
}

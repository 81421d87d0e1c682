/*
 * Writes Android log lines tagged by the caller: a String is used as the tag itself, and any other
 * object gives its class's simple name.
 */
package cn.evledex.downloaderutils.library.utils;

import android.util.Log;

/**
 * The downloader's log. Debug and info lines are written only while {@link #NEED_LOG} is set;
 * warnings always.
 */
public class DownloadLog {
    /**
     * Read at each d and i call, so changing it takes effect from the next line.
     */
    public static boolean NEED_LOG = false;

    public static void d(Object o, String msg, Object... args) {
        if (NEED_LOG) {
            Log.d(getTag(o), format(msg, args));
        }
    }

    public static void i(Object o, String msg, Object... args) {
        if (NEED_LOG) {
            Log.i(getTag(o), format(msg, args));
        }
    }

    public static void w(Object o, String msg, Object... args) {
        Log.w(getTag(o), format(msg, args));
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is not formatted, so a % in it is logged as is; a null
        // message logs as "null".
        return args.length == 0 ? String.valueOf(msg) : StringUtils.formatString(msg, args);
    }

    private static String getTag(Object o) {
        if (o instanceof String) {
            return (String) o;
        }
        // A Class gives its own simple name rather than "Class", and a null object throws.
        return (o instanceof Class ? (Class<?>) o : o.getClass()).getSimpleName();
    }
}

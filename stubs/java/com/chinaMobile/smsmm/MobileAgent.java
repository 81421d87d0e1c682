// Stand-in for the carrier's analytics SDK (not served by any registry): it records the calls in the log, sends nothing.
package com.chinaMobile.smsmm;

import android.content.Context;
import android.util.Log;

public class MobileAgent {
    private static boolean debug;
    private static String appKey;

    public static void init(Context context, String key, String channel) {
        appKey = key;
        if (debug) Log.d("MobileAgent", "init " + key + " " + channel);
    }

    public static void setDebug(boolean on) { debug = on; }

    public static void setAutoListenCrash(boolean on) { }

    public static void onResume(Context context) { record(context, "resume", null); }

    public static void onPause(Context context) { record(context, "pause", null); }

    public static void onEvent(Context context, String key, String value) { record(context, key, value); }

    private static void record(Context context, String key, String value) {
        if (debug) Log.d("MobileAgent", appKey + " " + context.getClass().getSimpleName() + " " + key + " " + value);
    }
}

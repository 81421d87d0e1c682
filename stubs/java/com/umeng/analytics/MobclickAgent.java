// Stand-in for the Umeng analytics SDK (not served by any registry): it records the calls in the log, sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onResume(Context context) { Log.v("MobclickAgent", "resume " + context.getClass().getSimpleName()); }

    public static void onPause(Context context) { Log.v("MobclickAgent", "pause " + context.getClass().getSimpleName()); }

    public static void onEvent(Context context, String key, String value) { Log.v("MobclickAgent", key + " " + value); }
}

package com.cmcc.sso.sdk.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

public class AppStateUtil {

    /**
     * A log file is kept for this long before AuthnHelper starts a new one.
     */
    static final long LOG_PERIOD_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * lastLogTime is the start of the current log period in milliseconds, as AuthnHelper stores it.
     */
    public static boolean isWithinLogPeriod(String lastLogTime) {
        try {
            long age = System.currentTimeMillis() - Long.parseLong(lastLogTime);
            return age >= 0 && age < LOG_PERIOD_MILLIS;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True unless this app's process is the one the user sees.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

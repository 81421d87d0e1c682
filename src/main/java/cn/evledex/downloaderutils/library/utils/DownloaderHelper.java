package cn.evledex.downloaderutils.library.utils;

import android.content.Context;

/**
 * Holds the application context for the downloader's classes.
 */
public class DownloaderHelper {
    private static Context appContext;

    public static void holdContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * @return the app's icon, or the system's download icon when the app has none.
     */
    public static int getNotificationIcon() {
        int icon = appContext.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_sys_download;
    }
}

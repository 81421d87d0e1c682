/*
 * Reads the running app's own details: its process name from the ApplicationInfo, and a manifest
 * meta-data value and the version code and name through the PackageManager. Each reader falls back
 * to a plain value instead of throwing: the package name, "" or 0.
 */
package mail139.launcher.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The installed package's version and manifest meta-data.
 */
public final class AppInfo {
    private AppInfo() {
    }

    /** The application's process name, which is its package name unless the manifest names another. */
    public static String getMainProcessName(Context context) {
        String name = context.getApplicationInfo().processName;
        return name != null ? name : context.getPackageName();
    }

    /** The meta-data value of the application's manifest entry, "" when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // A manifest without any meta-data leaves metaData null, so that case also ends in "".
            // Non-string entries are turned to text with String.valueOf, so an integer entry of 5
            // becomes "5".
            Object value = data == null ? null : data.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // A failed lookup yields 0, the same value a package with version code 0 would give.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Flags of 0 ask for only the basic fields, which include the version fields.
     * NameNotFoundException maps to null, and both version getters check for it.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

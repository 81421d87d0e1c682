package cn.evledex.downloaderutils.library.utils;

import android.content.Context;

public class PackageUtil {

    /**
     * @return the app's string resource of that name, or null when there is none.
     */
    public static String getString(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}

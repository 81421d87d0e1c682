package cn.evledex.downloaderutils.library.utils;

import android.net.Uri;

import java.util.Locale;

public class StringUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String formatString(String msg, Object... args) {
        return String.format(Locale.ENGLISH, msg, args);
    }

    /**
     * @return the last path segment of the url, or null when it has none.
     */
    public static String getFilename(String url) {
        return isNullOrEmpty(url) ? null : Uri.parse(url).getLastPathSegment();
    }
}

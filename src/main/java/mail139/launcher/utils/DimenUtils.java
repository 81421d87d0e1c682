/*
 * Converts sizes: a size string into bytes, and dp into pixels and back by the screen density.
 */
package mail139.launcher.utils;

import android.content.Context;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DimenUtils {
    private static final Pattern SIZE = Pattern.compile("\\s*([0-9]+(?:\\.[0-9]+)?)\\s*([KMG]?)B?\\s*");

    private DimenUtils() {
    }

    /** A file size as the update server writes it ("1024", "350K", "12.5MB") in bytes; 0 when unreadable. */
    public static long formatFileSize(String size) {
        Matcher m = size == null ? null : SIZE.matcher(size.toUpperCase(Locale.US));
        if (m == null || !m.matches()) return 0;
        // indexOf gives -1 for an empty unit, 0 for K, 1 for M and 2 for G. The +1 turns that into
        // a power of 1024, so "12.5MB" gives 12.5 × 2^20 = 13107200.
        int shift = "KMG".indexOf(m.group(2)) + 1;
        return (long) (Double.parseDouble(m.group(1)) * (m.group(2).isEmpty() ? 1 : 1L << (10 * shift)));
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 3dp at density 1.5 is 4.5
        // + 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Inflates a gzip byte array held fully in memory and returns the uncompressed bytes.
 */
package mail139.launcher.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class GzipUtils {
    private GzipUtils() {
    }

    /** Inflates gzip data; null when the data is not gzip. */
    public static byte[] unGZIP(byte[] data) {
        // The GZIPInputStream constructor reads the header, so non-gzip input fails right here.
        // Any IOException is logged and reported as null.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the loop copies 4 KB chunks until
            // then.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            Logger.error("GzipUtils", e.getMessage());
            return null;
        }
    }
}

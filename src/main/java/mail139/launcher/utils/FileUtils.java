package mail139.launcher.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class FileUtils {
    public static final String SEPARATOR = File.separator;

    public static boolean initCrashDir(Context context) {
        return initCrashDir(context, context.getFilesDir().getAbsolutePath() + SEPARATOR + "crash" + SEPARATOR);
    }

    /**
     * Makes the crash folder and writes the stack trace of each uncaught exception into a file there,
     * before the previous handler ends the process. False if the folder cannot be made.
     */
    public static boolean initCrashDir(Context context, String path) {
        final File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) return false;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try (PrintStream out = new PrintStream(new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".txt")))) {
                    error.printStackTrace(out);
                } catch (Exception ignored) {
                }
                if (previous != null) previous.uncaughtException(thread, error);
            }
        });
        return true;
    }

    /**
     * The file path behind a picked file's Uri: a file Uri's own path, or the data column of a
     * content Uri; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}

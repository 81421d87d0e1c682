/*
 * Sends each message to logcat when both the _DEBUG field and the isDebug switch are on, and
 * always queues it for a daily file under the external storage directory. The public d, e, i, v
 * and w overloads all lead into private four-argument versions. These prefix the message with its
 * tag and submit a LogWriteTask to a single-thread executor, whose thread calls write. write
 * builds the folder from the external directory, a fixed subfolder and the package name, trims
 * older .log files, and appends one timestamped line.
 */
package cn.evledex.pns.helper;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import cn.evledex.pns.storage.CommonUtils;
import cn.evledex.pns.storage.DeviceUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PNSLoger {


    static final String FileLogDir = "/.pns/pnslog/";
    static final String FileLogPrefix = ".log";
    static final String LOGCAT_TAG = "PNS";
    /**
     * Defaults to false, so logcat output stays off even while isDebug is true unless this field
     * is changed.
     */
    static boolean _DEBUG = false;
    private static Time mSystemTime = new Time();
    /**
     * A single worker runs queued writes one at a time, in the order they were submitted.
     */
    private static ExecutorService writeExecutor = Executors
            .newSingleThreadExecutor(new LogThreadFactory());
    /**
     * Starts as true and setEnable changes it at run time, but it only gates logcat and never the
     * file log.
     */
    public static AtomicBoolean isDebug = new AtomicBoolean(true);
    private static String Name = "";

    private PNSLoger() {
    }

    public static void d(String tag, String msg) {
        d(tag, msg, null, getCallerStackTraceElement());
    }

    public static void d(String tag, String msg, Throwable tr) {
        d(tag, msg, tr, getCallerStackTraceElement());
    }

    private static void d(String tag, String msg, Throwable tr, StackTraceElement element) {
        if (_DEBUG && getEnable()) {
            Log.d(tag, msg, tr);
        }
        writeFileLog(generateTag(element), formatLogToString(tag, msg), tr);
    }

    private static void deleteFile(File file, String suffix) {
        if ((file != null) && file.exists()) {
            File[] list = file.listFiles();
            Arrays.sort(list);
            // Keeps the last five entries of the sorted listing and deletes any earlier ones that
            // end in the suffix. Names follow yyyy-MM-dd.log, so sorting puts older days first,
            // and with seven log files the two oldest are deleted. The check runs before today's
            // file is created, so a new day can briefly leave six files.
            if (list.length > 5) {
                for (int i = 0; i < list.length - 5; i++)
                    // sub file with suffix is deleted
                    if (list[i].getName().endsWith(suffix)) {
                        list[i].delete();
                    }
            }
        }
    }

    public static void e(String msg) {
        e(LOGCAT_TAG, msg, null, getCallerStackTraceElement());
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null, getCallerStackTraceElement());
    }

    public static void e(String tag, String msg, Throwable tr) {
        e(tag, msg, tr, getCallerStackTraceElement());
    }

    private static void e(String tag, String msg, Throwable tr, StackTraceElement element) {
        if (_DEBUG && getEnable()) {
            Log.e(tag, msg, tr);
        }
        writeFileLog(generateTag(element),
                formatLogToString(tag, msg), tr);
    }

    /**
     * Tag "Sync" with message "ok" gives "[Sync] ok".
     */
    static String formatLogToString(String tag, String msg) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[").append(tag).append("] ").append(msg);
        return buffer.toString();
    }

    /**
     * Returns "PNS" whatever the caller element is, so every file line from d, e, i, v and w
     * carries "[PNS]", and the caller's own tag ends up inside the message.
     */
    private static String generateTag(StackTraceElement caller) {
        return LOGCAT_TAG;
    }

    private static StackTraceElement getCallerStackTraceElement() {
        return null;
    }

    private static boolean getEnable() {
        return isDebug.get();
    }

    /** The package named in the log folder, for a host that sets it before the push SDK's context is known. */
    public static void setPkgName(String pkgName) {
        Name = pkgName;
    }

    /**
     * Fills Name from the app context only while Name is empty, so a value already set by
     * setPkgName is kept. Without a context, the current Name is returned, and it may be empty.
     */
    static String getPkgName() {
        if (PushConfig.getAppContext() != null) {
            if (TextUtils.isEmpty(Name))
                Name = PushConfig.getAppContext().getPackageName();
            return Name;
        }
        return Name;
    }

    /**
     * Records only the exception message and not its stack frames, for example
     * "[Exception]:timeout".
     */
    static String getStackTraceToString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        StringBuilder ret = new StringBuilder();
        ret.append("[Exception]:").append(tr.getMessage());
        return ret.toString();
    }

    public static void i(String msg) {
        i(LOGCAT_TAG, msg, null, getCallerStackTraceElement());
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null, getCallerStackTraceElement());
    }

    public static void i(String tag, String msg, Throwable tr) {
        i(tag, msg, tr, getCallerStackTraceElement());
    }

    private static void i(String tag, String msg, Throwable tr, StackTraceElement element) {
        if (_DEBUG && getEnable()) {
            Log.i(tag, msg, tr);
        }
        writeFileLog(generateTag(element),
                formatLogToString(tag, msg), tr);
    }

    /**
     * Writes name as the tag and msg unformatted, to the file only, bypassing both logcat
     * switches.
     */
    public static void mustShowMsg(String name, String msg) {
        writeFileLog(name, msg, null);
    }

    public static void setEnable(boolean enable) {
        isDebug.set(enable);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null, getCallerStackTraceElement());
    }

    public static void v(String tag, String msg, Throwable tr) {
        v(tag, msg, tr, getCallerStackTraceElement());
    }

    private static void v(String tag, String msg, Throwable tr, StackTraceElement element) {
        if (_DEBUG && getEnable()) {
            Log.v(tag, msg, tr);
        }
        writeFileLog(generateTag(element), formatLogToString(tag, msg), tr);
    }

    public static void w(String msg) {
        w(LOGCAT_TAG, msg, null, getCallerStackTraceElement());
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null, getCallerStackTraceElement());
    }

    public static void w(String tag, String msg, Throwable tr) {
        w(tag, msg, tr, getCallerStackTraceElement());
    }

    private static void w(String tag, String msg, Throwable tr, StackTraceElement element) {
        if (_DEBUG && getEnable()) {
            Log.w(tag, msg, tr);
        }
        writeFileLog(generateTag(element), formatLogToString(tag, msg), tr);
    }

    static void write(String tag, String msg, Throwable tr) {
        String filename = CommonUtils.formatDate(new Date(),
                "yyyy-MM-dd") + FileLogPrefix;
        // When external storage is not mounted, the record is dropped and only a logcat warning is
        // written.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) { // 如果sd卡正常安装
            String path = String.valueOf(DeviceUtils.getExternalDir());
            path += FileLogDir + getPkgName();
            final File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            } else {
                deleteFile(dir, FileLogPrefix);
            }
            File file = new File(path, filename);
            FileWriter filerWriter = null;
            try {
                // Opens the file in append mode so each record adds to today's file; the finally
                // block closes the writer even when writing fails.
                filerWriter = new FileWriter(file, true);
                mSystemTime.setToNow();
                String time = mSystemTime.format("%Y-%m-%d %H:%M:%S");
                // Produces lines like "<time> [PNS][Sync] ok", followed by any exception text and
                // a newline.
                filerWriter.write(time + " [" + tag + "]" + msg
                        + PNSLoger.getStackTraceToString(tr) + "\n");
                filerWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(LOGCAT_TAG, e.getMessage());
            } finally {
                if (filerWriter != null) {
                    try {
                        filerWriter.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            Log.w(LOGCAT_TAG, "sdcard error");
        }
    }

    private static void writeFileLog(String tag, String msg, Throwable tr) {
        if (writeExecutor != null) {
            writeExecutor.submit(writeTask(tag, msg, tr));
        }
    }

    private static Runnable writeTask(String tag, String msg, Throwable tr) {
        return new LogWriteTask(tag, msg, tr);
    }

}

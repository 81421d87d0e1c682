package com.cmcc.sso.sdk.util;

import android.content.Context;

import com.cmcc.sso.sdk.common.Config;

import java.io.File;

/**
 * The SDK's log files: Config.getLogFilePath, then sso_log_1.txt, sso_log_2.txt, ... once each is full.
 */
public class LogFileManager {

    static final long MAX_LOG_BYTES = 1024 * 1024 * 2;

    public static void init(Context context) {
        Config.getLogDir(context).mkdirs();
    }

    /**
     * Starts a new log period: every log file is deleted.
     */
    public static void resetLogFile(Context context) {
        File[] files = Config.getLogDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * The first overflow file that is not full yet.
     */
    public static String nextLogFilePath(Context context) {
        File dir = Config.getLogDir(context);
        for (int i = 1; ; i++) {
            File file = new File(dir, "sso_log_" + i + ".txt");
            if (!file.exists() || file.length() <= MAX_LOG_BYTES) {
                return file.getAbsolutePath();
            }
        }
    }
}

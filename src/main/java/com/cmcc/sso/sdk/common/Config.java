package com.cmcc.sso.sdk.common;

import android.content.Context;

import java.io.File;

public class Config {

    public static final String CMCC_SSO_SDK_VERION = Property.VERSION_NUM;

    public enum ENV {
        DEBUG, DEVELOP, TEST, RELEASE
    }

    /**
     * Folder of the SDK's log files, in the app's private files.
     */
    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "sso_log");
    }

    /**
     * The first log file; once it passes 2 MB, LogFileManager.nextLogFilePath names the next one.
     */
    public static String getLogFilePath(Context context) {
        File dir = getLogDir(context);
        dir.mkdirs();
        return new File(dir, "sso_log.txt").getAbsolutePath();
    }
}

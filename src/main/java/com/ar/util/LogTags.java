package com.ar.util;

import android.content.Context;

/** The log tags of the AR SDK. */
public class LogTags {
    public static final String TAG = "ArSdk";

    /** The tag of one screen: the SDK's tag and the screen's class name. */
    public static String get(Context context) {
        return TAG + "." + context.getClass().getSimpleName();
    }
}

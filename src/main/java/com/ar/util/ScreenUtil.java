package com.ar.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/** The screen's size in pixels, as the display reports it now (it changes when the screen turns). */
public class ScreenUtil {
    private static final DisplayMetrics metrics = new DisplayMetrics();

    /** Reads the display's current metrics. */
    public static void init(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
    }

    public static Point getScreenSize(Activity activity) {
        init(activity);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}

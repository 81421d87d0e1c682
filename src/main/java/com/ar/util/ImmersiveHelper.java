package com.ar.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/** Shows an AR screen over the whole display: no status bar, and the navigation bar hidden until the user swipes it in. */
public class ImmersiveHelper {

    public static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}

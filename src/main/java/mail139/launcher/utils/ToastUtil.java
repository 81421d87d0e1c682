package mail139.launcher.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        // A screen that is already gone has no context left to show the message in.
        if (context != null) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

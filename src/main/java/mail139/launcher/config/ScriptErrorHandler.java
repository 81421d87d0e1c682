/*
 * Handles a JavaScript error passed as a Bundle with msg and source entries. Only a TypeError
 * about reading indexOf of null in the read-mail script matches. It triggers the Activity's back
 * press and returns true. Any other error returns false.
 */
package mail139.launcher.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * title: 处理JS错误
 */
public class ScriptErrorHandler implements Strategy<Context,Bundle>{


    @Override
    public boolean shouldOverrideUrl(Context context, Bundle bundle) {
        String msg = bundle.getString("msg");
        String source = bundle.getString("source");
        // Both entries are checked for emptiness first, so a Bundle missing either one returns
        // false.
        if (!TextUtils.isEmpty(source) && source.contains("/html5/js/commonReadmail.html.pack.js")
                && !TextUtils.isEmpty(msg) && msg.contains("Uncaught TypeError: Cannot read property 'indexOf' of null")) {
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
            return true;
        }
        return false;
    }
}

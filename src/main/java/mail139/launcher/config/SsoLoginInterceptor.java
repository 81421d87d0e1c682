/*
 * Login-screen strategy that treats the SSO login interface and the welcome page as the point to
 * return to the login form. For those URLs it posts a back-to-form message through EventBus and
 * returns true. It returns false for every other URL. The three-argument form ignores the WebView.
 */
package mail139.launcher.config;

import android.content.Context;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.LoginActivity;
import mail139.launcher.ui.webview.InterceptCallback;

/**
 *拦截登录页
 *
 */

public class SsoLoginInterceptor implements Strategy<Context,String>,InterceptCallback {
    @Override
    public boolean shouldOverrideUrl(Context context, String url) {
        if (url.contains("/ssointerface/PassIDSSOLogin") || url.contains("/html/welcome.html")) {
            EventBusMessage eventBusMessage = new EventBusMessage(LoginActivity.WHAT_BACK_TO_FORM);
            EventBus.getDefault().post(eventBusMessage);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView view, @NotNull String url) {
        return shouldOverrideUrl(context,url);
    }
}

/*
 * Returns true for the mail list, calendar home and mobile bill pages and false for every other
 * URL, with no side effects. The three-argument form forwards to it.
 */
package mail139.launcher.config;

import android.content.Context;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

import mail139.launcher.ui.webview.InterceptCallback;

/**
 * 列表页链接拦截
 */
public class ListPageInterceptor implements Strategy<WebView,String>,InterceptCallback {

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        return url.contains("/html/mailList.html")
                || url.contains("/html/calendar_home.html")
                || url.contains("/html/mobilebill.html");

    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView view, @NotNull String url) {
        return shouldOverrideUrl(view,url);
    }
}

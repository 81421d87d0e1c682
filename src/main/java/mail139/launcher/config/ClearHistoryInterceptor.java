/*
 * For a fixed set of top-level pages (mail list, calendar, contacts, settings, net disk and
 * others), clears the WebView's back history 300 ms later. Back navigation then cannot return to
 * earlier pages. It always returns false, and the three-argument form forwards to the two-argument
 * one.
 */
package mail139.launcher.config;

import android.content.Context;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

import mail139.launcher.ui.webview.InterceptCallback;

/**
 *清楚连接历史
 *
 */
public class ClearHistoryInterceptor implements Strategy<WebView, String>, InterceptCallback {
    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        if (url.contains("/html/mailList.html") || url.contains("/html/calendar_home.html")
                || url.contains("/html/contacts.html") || url.contains("/html/mobilebill.html")
                || url.contains("/html/sessionMail.html") || url.contains("/html/subscribeList.html")
                || url.contains("/html/settings_sub.html") || url.contains("/html/settings_health.html")
                || url.contains("vip.mail.provider.example/h5/index.html") || url.contains("/html/netdisk.html")
                || url.contains("/html/mpost_v2/index.html") || url.contains("/html/mpost_v2/myhome.html")
                || url.contains("/html/mpost_v2/apphome.html")) {
            // Kept as a final local so the anonymous Runnable can capture it.
            final WebView finalWebView = webView;
            // Posted to the view's message queue with a 300 ms delay, so clearing happens after
            // this callback has returned rather than inline.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finalWebView.clearHistory();
                }
            }, 300);
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView view, @NotNull String url) {
        return shouldOverrideUrl(view, url);
    }
}

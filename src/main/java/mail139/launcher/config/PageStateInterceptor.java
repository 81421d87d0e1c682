/*
 * Watches each URL the WebView is about to load and, by matching path fragments, posts EventBus
 * messages telling MainActivity to show the navigation on top-level pages (mail list, calendar
 * home, contacts, bill) or hide it on detail, list and compose pages. It never takes over loading,
 * and the Context overload only delegates to the two-argument method.
 */
package mail139.launcher.config;

import android.content.Context;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.ui.webview.InterceptCallback;

public class PageStateInterceptor implements Strategy<WebView, String>, InterceptCallback {

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        // Matching is by substring, so query strings or hosts do not matter; URLs matching neither
        // list post nothing.
        if (url.contains("/html/mailList.html") ||
                url.contains("/html/calendar_home.html") ||
                url.contains("/html/contacts.html") ||
                url.contains("/html/mobilebill.html")) {
            EventBusMessage message = new EventBusMessage(MainActivity.WHAT_SHOW_NAVIGATION);
            org.greenrobot.eventbus.EventBus.getDefault().post(message);

            // 回到一级页面后延迟清除历史记录
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.clearHistory();
                }
            }, 300);

        } else if (url.contains("/html/readmail.html") ||
                url.contains("/html/sessionMail.html") ||
                url.contains("/html/subscribeList.html") ||
                url.contains("/html/contact_detail.html") ||
                url.contains("/html/calendar_list.html") ||
                url.contains("/html/calendar_birthday.html") ||
                url.contains("/html/calendar_activity.html") ||
                url.contains("/html/compose.html") ||
                url.contains("/html/sms.html")) {
            EventBusMessage message = new EventBusMessage(MainActivity.WHAT_HIDE_NAVIGATION);
            org.greenrobot.eventbus.EventBus.getDefault().post(message);
        }

        // Returning false in every case lets the WebView load the URL itself; this class only
        // reacts.
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView webView, @NotNull String url) {
        return shouldOverrideUrl(webView, url);
    }
}

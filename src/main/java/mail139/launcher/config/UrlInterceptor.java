/*
 * Decides for each URL whether the WebView loads it in place or MainActivity handles it through an
 * EventBus message. Checks run in a fixed order and the first match wins: base URLs trigger
 * logout, a "newtab:" prefix or any unlisted URL opens a separate web screen, the welcome page
 * resets or opens the side menu, listed pages load in place, one app link is swallowed, and "tel:"
 * links go to a call handler. Only empty URLs and the listed in-place pages return false.
 */
package mail139.launcher.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

import mail139.launcher.AppConfig;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.ui.webview.InterceptCallback;

public class UrlInterceptor implements Strategy<WebView, String>, InterceptCallback {

    @Override
    public boolean shouldOverrideUrl(@NotNull WebView webView, @NotNull String url) {
        // Null or empty URLs return false, so the WebView handles them.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // Base URLs must match exactly, ignoring case, so a base URL with any extra path falls
        // through. The message is posted sticky so a subscriber that registers later still
        // receives the logout.
        if (url.equalsIgnoreCase(AppConfig.HTML5_BASE_URL) ||
                url.equalsIgnoreCase(AppConfig.HTTP_HTML5_BASE_URL) ||
                url.contains("/?id=settings_package&showpartnerpanel=1")) {
            EventBusMessage message = new EventBusMessage(MainActivity.WHAT_LOGOUT);
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(message);
            return true;
        }

        //跳转到指定页面
        if (url.startsWith("newtab:")) {
            String urlNew = url.substring(url.indexOf("newtab:") + 7);
            EventBusMessage message = new EventBusMessage(MainActivity.WHAT_GO_WEB);
            Bundle bundle = new Bundle();
            bundle.putString("request_key_url", urlNew);
            message.setObj(bundle);
            org.greenrobot.eventbus.EventBus.getDefault().post(message);
            return true;
        }

        //欢迎页
        if (url.contains("/html/welcome.html")) {
            // webView.getUrl() is the page being left, so the same welcome URL gives a reset when
            // leaving reading or SMS-success pages and opens the side menu otherwise.
            if (webView.getUrl().contains("/html/readmail.html") ||
                    webView.getUrl().contains("/html/sms_success.html")) {
                EventBusMessage message = new EventBusMessage(MainActivity.WHAT_RESET_URL);
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
            } else {
                EventBusMessage message = new EventBusMessage(MainActivity.WHAT_OPEN_SIDE_MENU);
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
            }
            return true;
        }

        // 保留页面
        if (url.contains("/html/mailList.html") ||
                url.contains("/html/readmail.html") ||
                url.contains("/html/mobilebill.html") ||
                url.contains("/html/sessionMail.html") ||
                url.contains("/html/compose.html") ||
                url.contains("/html/sms.html") ||
                url.contains("/html/success.html") ||
                url.contains("/html/sms_success.html") ||
                url.contains("/sms_classics.html") ||
                url.contains("/sms_record.html") ||
                (url.contains("/html/subscribeList.html") && webView.getUrl().contains("/html/readmail.html"))) {

            return false;
        }

        // 拦截该地址，不做处理
        if (url.equals("mailapp://mail.example/mail?app=ty17")) {
            return true;
        }

        // The raw URL, still carrying its "tel:" prefix, is passed as the message object.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            EventBusMessage message = new EventBusMessage(MainActivity.WHAT_CALL_PHONE);
            message.setObj(url);
            org.greenrobot.eventbus.EventBus.getDefault().post(message);
            return true;
        }

        // Every URL not matched above opens in a separate web screen, using the same
        // "request_key_url" key as the newtab case.
        EventBusMessage message = new EventBusMessage(MainActivity.WHAT_GO_WEB);
        Bundle bundle = new Bundle();
        bundle.putString("request_key_url", url);
        // The user center is flagged to open for a result with REQUEST_USER_INFO, so MainActivity
        // can pick up what that page returns.
        if (url.contains("/html/usercenter.html")) {
            bundle.putBoolean("intent_for_result", true);
            bundle.putInt("intent_request_code", MainActivity.REQUEST_USER_INFO);
        }
        message.setObj(bundle);
        org.greenrobot.eventbus.EventBus.getDefault().post(message);
        return true;
    }

    /**
     * The Context is not used; behaviour is identical to the two-argument method.
     */
    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView webView, @NotNull String url) {
        return shouldOverrideUrl(webView, url);
    }
}

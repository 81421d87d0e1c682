/*
 * Main-page URL strategy that decides, branch by branch, whether the current WebView keeps a
 * navigation or hands it off as an EventBus message. Logout and newtab: links post messages. The
 * welcome page and contact detail links depend on the page being left. A fixed list of in-app
 * pages returns false. Any other URL is posted as a request to open a web page, and the method
 * returns true.
 */
package mail139.launcher.config;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import mail139.launcher.AppConfig;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.ui.webview.InterceptCallback;

/**
 * <p>
 * 拦截页面跳转的url
 */
public class MainUrlInterceptor implements Strategy<WebView, String>, InterceptCallback {


    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {

        // A null or empty URL is not handled and returns false.
        if (!TextUtils.isEmpty(url)) {
            // Branches are checked in order and the first match wins. For example, newtab:
            // followed by a contacts.html path is posted as a new tab rather than kept in place.
            if (url.equalsIgnoreCase(AppConfig.HTML5_BASE_URL)
                    || url.equalsIgnoreCase(AppConfig.HTTP_HTML5_BASE_URL)
                    || url.contains("/?id=settings_package&showpartnerpanel=1")) {
                EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_LOGOUT);
                EventBus.getDefault().postSticky(eventBusMessage);
                // Sticky, so the logout message is still delivered to subscribers that register
                // afterwards.
                return true;
            } else if (url.startsWith("newtab:")) {
                int gapIndex = url.indexOf("newtab:");
                // Drops the seven-character prefix before posting. For example, newtab:page.html
                // leaves page.html.
                url = url.substring(gapIndex + 7);
                EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_GO_WEB);
                Bundle args = new Bundle();
                args.putString("request_key_url", url);
                eventBusMessage.setObj(args);
                EventBus.getDefault().post(eventBusMessage);
                return true;
            } else if (url.startsWith("tel:")) {
                //拨打电话
                EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_CALL_PHONE);
                eventBusMessage.setObj(url);
                EventBus.getDefault().post(eventBusMessage);
                return true;
            } else if (url.contains("/html/welcome.html")) {
                // Arriving at the welcome page from a contact detail page goes back in history
                // instead of posting a reset message.
                if (webView.getOriginalUrl().contains("/html/contact_detail.html")) {
                    webView.goBack();
                    return true;
                }
                EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_RESET_URL);
                EventBus.getDefault().post(eventBusMessage);
                return true;
            } else if (url.contains("/contact_detail.html")) {
                // A contact detail link is taken over only when the current page is the attachment
                // or SMS page. From any other page it returns false and the WebView keeps it.
                if (webView.getUrl().contains("/html/attach.html")
                        || webView.getUrl().contains("/html/sms.html")) {
                    // If the original URL was a contact detail page, going back returns there.
                    // Otherwise the main URL is reset.
                    if (webView.getOriginalUrl().contains("/html/contact_detail.html")) {
                        webView.goBack();
                        return true;
                    } else {
                        EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_RESET_URL);
                        EventBus.getDefault().post(eventBusMessage);
                        return true;
                    }
                }
                return false;

            }else if (url.contains("/html/contacts.html") || url.contains("/html/sms.html")
                     || url.contains("/html/compose.html") || url.contains("/html/attach.html")
                    || url.contains("/html/mailList.html") || url.contains("/html/readmail.html")
                    || url.contains("/html/mobilebill.html") || url.contains("/html/sessionMail.html")
                    || url.contains("/html/calendar_home.html") || url.contains("/html/success.html")
                    || url.contains("/html/sms_success.html") || url.contains("/sms_classics.html") || url.contains("/sms_record.html")) {
                // These in-app pages stay in the current WebView, so the method returns false and
                // posts no message.
                return false;

            } else {
                // Any remaining URL becomes a web-page request under request_key_url and is
                // reported as handled.
                EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_GO_WEB);
                Bundle args = new Bundle();
                args.putString("request_key_url", url);
                // The user center page also adds the intent_for_result flag and the
                // REQUEST_USER_INFO request code to the same bundle.
                if (url.contains("/html/usercenter.html")) {
                    args.putBoolean("intent_for_result", true);
                    args.putInt("intent_request_code", MainActivity.REQUEST_USER_INFO);
                }
                eventBusMessage.setObj(args);
                EventBus.getDefault().post(eventBusMessage);
                return  true;
            }
        }

        return false;
    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView view, @NotNull String url) {
        return shouldOverrideUrl(view, url);
    }
}

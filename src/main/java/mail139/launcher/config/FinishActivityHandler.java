/*
 * Context-based URL strategy for four kinds of URL, checked in order. The exact HTML5 home page or
 * a settings package link posts a sticky logout message and finishes the Activity. A newtab: link
 * posts its stripped target in a Bundle. A welcome, calendar, contacts, SSO login or main settings
 * page finishes the Activity. A tel: link posts a call-phone message. All messages go through the
 * default EventBus.
 */
package mail139.launcher.config;

import android.app.Activity;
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
 * 关闭Activity处理
 */
public class FinishActivityHandler implements Strategy<Context, String>, InterceptCallback {

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull String url) {

        // A null or empty URL skips every branch and returns false.
        if (!TextUtils.isEmpty(url)) {
            // equalsIgnoreCase matches only the exact base URL. A page path under it falls through
            // to the later branches.
            if (url.equalsIgnoreCase(AppConfig.HTML5_BASE_URL)
                    || url.equalsIgnoreCase(AppConfig.HTTP_HTML5_BASE_URL)
                    || url.contains("/?id=settings_package&showpartnerpanel=1")) {
                EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_LOGOUT);
                // Sticky, so a subscriber that registers later still receives the logout message.
                EventBus.getDefault().postSticky(eventBusMessage);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                return true;
            } else if (url.startsWith("newtab:")) {
                int gapIndex = url.indexOf("newtab:");
                // startsWith makes gapIndex 0, so this skips the seven characters of newtab:. For
                // example, newtab:page.html becomes page.html.
                String newUrl = url.substring(gapIndex + 7);
                EventBusMessage eventBusMessage = new EventBusMessage(1100);
                Bundle args = new Bundle();
                args.putString("request_key_url", newUrl);
                eventBusMessage.setObj(args);
                EventBus.getDefault().post(eventBusMessage);
                return true;
            } else if (url.contains("/html/welcome.html")
                    || url.contains("/html/calendar_home.html")
                    || url.contains("/html/contacts.html")
                    || url.contains("/ssointerface/PassIDSSOLogin")
                    || url.contains("/html/settings_main.html")) {

                // When the context is not an Activity, this branch does nothing and the method
                // ends with false.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                    return true;
                }
            } else if (url.startsWith("tel:")) {
                //拨打电话
                EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_CALL_PHONE);
                // The whole tel: URL is passed as the message object.
                eventBusMessage.setObj(url);
                EventBus.getDefault().post(eventBusMessage);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView view, @NotNull String url) {
        // The WebView is ignored; only the context and URL are used.
        return shouldOverrideUrl(context,url);
    }
}

/*
 * Context-based strategy for two kinds of URL. The exact HTML5 home page or a settings package
 * link posts a sticky logout message. A newtab: link posts its target, without the prefix, as a
 * request to open a web page. Both cases return true. Other URLs, including null or empty ones,
 * return false. The three-argument form ignores the WebView.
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
 * 在一个新的标签页打开url
 * <p>
 * 该handler会拦截所有以newtab开头的链接，并打开一个新的页面
 * @see Strategy
 **/
public class NewTabHandler implements Strategy<Context,String>,InterceptCallback {


    @Override
    public boolean shouldOverrideUrl(Context context, String url) {

        if (!TextUtils.isEmpty(url)) {
            if (url.equalsIgnoreCase(AppConfig.HTML5_BASE_URL)
                    || url.equalsIgnoreCase(AppConfig.HTTP_HTML5_BASE_URL)
                    || url.contains("/?id=settings_package&showpartnerpanel=1")) {
                EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_LOGOUT);
                EventBus.getDefault().postSticky(eventBusMessage);
                return true;
            } else if (url.startsWith("newtab:")) {
                int gapIndex = url.indexOf("newtab:");
                // Removes the seven-character prefix. For example, newtab:page.html becomes
                // page.html.
                url = url.substring(gapIndex + 7);
                EventBusMessage eventBusMessage = new EventBusMessage(MainActivity.WHAT_GO_WEB);
                Bundle args = new Bundle();
                args.putString("request_key_url", url);
                // The target travels under request_key_url, the same Bundle key that
                // MainUrlInterceptor uses.
                eventBusMessage.setObj(args);
                EventBus.getDefault().post(eventBusMessage);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView view, @NotNull String url) {
        return shouldOverrideUrl(context,url);
    }
}

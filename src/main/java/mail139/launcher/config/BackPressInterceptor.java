/*
 * WebView URL strategy that triggers the hosting Activity's back press when the URL is an
 * attachment download link or belongs to the push email domain. Nothing happens when the context
 * is not an Activity. It always returns false, and the three-argument form ignores the context and
 * forwards to the two-argument form.
 */
package mail139.launcher.config;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

import mail139.launcher.ui.webview.InterceptCallback;

/**
 * 处理系统的返回按钮：遇到附件下载等链接时直接触发返回
 */
public class BackPressInterceptor implements Strategy<WebView,String>,InterceptCallback {

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        if (url.contains("/RmWeb/view.do?func=attach:download")
                || url.contains("pushemail.provider.example")) {
            Context context = webView.getContext();
            if (context instanceof Activity) {
                ((Activity) context).onBackPressed();
            }
        }
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView view, @NotNull String url) {
        return shouldOverrideUrl(view,url);
    }
}

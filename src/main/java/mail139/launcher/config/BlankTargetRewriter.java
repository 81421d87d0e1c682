/*
 * Injects a script that rewrites links whose target is _blank so they open in place, with newtab:
 * put before their address. NewTabHandler, FinishActivityHandler and MainUrlInterceptor strip that
 * prefix and act on it. It always returns false, and the three-argument form forwards here.
 */
package mail139.launcher.config;

import android.content.Context;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

import mail139.launcher.ui.webview.InterceptCallback;

/**
 * 主要处理target属性为_blank的标签的词嵌
 */
public class BlankTargetRewriter implements Strategy<WebView,String>,InterceptCallback{

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        // The window.inJectSuccess flag is set only once at least one _blank link has been
        // rewritten. Until then, a page without such links is scanned again on each call.
        webView.loadUrl(
                "javascript:"
                        + "if (!window.inJectSuccess){ console.log('>>>>begin inject script from android');"
                        + "var allLinks = document.getElementsByTagName('a');"
                        + " if (allLinks) {var i;for (i=0; i<allLinks.length; i++) "
                        + "{var link = allLinks[i];var target = link.getAttribute('target');"
                        + " if (target && target == '_blank')"
                        + " {link.setAttribute('target','_self');"
                        + "link.href = 'newtab:'+link.href;window.inJectSuccess = true;}}}}");
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView webView, @NotNull String url) {
        return shouldOverrideUrl(webView,url);
    }
}

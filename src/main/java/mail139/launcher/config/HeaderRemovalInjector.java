/*
 * Injects a script into the page. When both the first element with class head and the form with id
 * formMenePre exist, it removes the header and pulls the form up by 50 pixels. Otherwise it only
 * logs to the console. It always returns false, and the three-argument form forwards here.
 */
package mail139.launcher.config;

import android.content.Context;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

import mail139.launcher.ui.webview.InterceptCallback;

public class HeaderRemovalInjector implements Strategy<WebView,String>,InterceptCallback {
    @Override
    public boolean shouldOverrideUrl(WebView webView, String path) {
        // Wrapped in an immediately invoked function so its variables stay out of the page's
        // global scope.
        webView.loadUrl("javascript:"
                + "(function(){"
                + "console.log('>>>>begin inject script from android');"
                + "var header = document.getElementsByClassName('head')[0];"
                + "var form = document.getElementById('formMenePre');"
                + "if(header && form){"
                + "header.remove();"
                + "form.style.marginTop='-50px';"
                + "console.log('>>>>remove the header title.');"
                + "}else{console.log('>>>>the header button cannot find!');}"
                + "})()"
        );
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(@NotNull Context context, @NotNull WebView view, @NotNull String url) {
        return shouldOverrideUrl(view,url);
    }
}

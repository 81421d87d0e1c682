/*
 * Reuses the custom web screen for greeting cards, registering itself to page JavaScript as
 * "Android" and asking pages to report share data. On each URL load that lacks "index", it calls
 * the page's shareDataForAndroid(). The page answers through getShareInfo, which fills the
 * inherited share dialog with a link, description, title and thumbnail.
 */
package mail139.launcher.ui.fragments;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import mail139.launcher.ui.widgets.ShareDialog2;

import org.jetbrains.annotations.NotNull;

public class GreetingCardFragment extends CustomWebFragment {

    @Override
    protected void initView(View parent) {
        super.initView(parent);
    }

    @Override
    public void shouldOverrideUrlLoading(@NotNull WebView view, @NotNull String url) {
        super.shouldOverrideUrlLoading(view, url);

        // A plain substring test: any URL with "index" anywhere, including in its query string, is
        // skipped.
        if (url.indexOf("index") == -1) {
            loadUrl("javascript:shareDataForAndroid()");
        }

    }

    @Override
    protected Object getJavaScriptInterface() {
        return this;
    }

    @Override
    protected String getJavaScriptInterfaceName() {
        // Page scripts reach this object as window.Android under this name.
        return "Android";
    }

    @JavascriptInterface
    @Override
    public void getShareInfo(@NotNull final String text) {
        // Moves to the UI thread because JavaScript bridge calls arrive on a background thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareDialog2.ShareInfo info = new ShareDialog2.ShareInfo(text);
                shareDialog.setUrl(info.lineLink);
                shareDialog.setDescription(info.descContent);
                shareDialog.setShareTitle(info.shareTitle);
                shareDialog.setThumbUrl(info.imgUrl);
                shareDialog.show();
            }
        });
    }
}

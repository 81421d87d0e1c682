/*
 * Hosts the H5 home page in a WebView. It builds the page URL with the sid and rm key as query
 * parameters, stores the same values as cookies for that URL, and then loads the page with
 * JavaScript on. The page can call back through the JSInterface object to open the AR scan screen
 * or to pass share content.
 */
package com.ar.quaroro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ar.alrevo.ArMainActivity;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;

public class H5HomeActivity extends Activity {
    private static final String TAG = H5HomeActivity.class.getSimpleName();
    /**
     * Computed once when the class loads, from the base URL at that time.
     */
    private static String baseUrl = ArConfig.getBaseUrl() + "html/index.html";

    private WebView webView;
    private String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "activity_ar_h5"));
        webView = (WebView) findViewById(ResUtil.getId(this, "webview"));
        pageUrl = baseUrl + "?sid="+ ArConfig.getSid() + "&rmkey="+ ArConfig.getRmKey();
        // Cookies are written before setupWebView loads the URL, so the first request already
        // carries them.
        syncCookies(this, pageUrl);

        setupWebView(webView);

    }

    private void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "sid=" + ArConfig.getSid());
        cookieManager.setCookie(url, "RM_KEY=" + ArConfig.getRmKey());
        // Below API 21, cookies are pushed with CookieSyncManager; from 21 on, CookieManager.flush
        // writes them to storage.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    private void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        String userAgentString = settings.getUserAgentString();
        // The marker is appended to the default user agent string with no separator.
        userAgentString += "light139AndroidVer";
        settings.setUserAgentString(userAgentString);
        webView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load every link itself rather than handing it to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Exposed to page scripts as JSInterface; only methods marked @JavascriptInterface can be
        // called.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");

        // load url
        webView.loadUrl(pageUrl);

    }
    public class JavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /** 跳转扫描页面 */
        @JavascriptInterface
        public void changeActivity() {
            // Opens the AR scan screen and closes this page, so pressing back does not return
            // here.
            PNSLoger.d(TAG,"goto armain============================");
            Intent intent = new Intent(H5HomeActivity.this, ArMainActivity.class);
            startActivity(intent);
            finish();
        }


        @JavascriptInterface
        public void share(String content) {
            // Share content is only logged.
            Log.d(TAG, "content  = " + content);
        }

    }

}

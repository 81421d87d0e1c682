/*
 * Hosts a WebView that opens the data-order page whose URL arrives in the "flowFreeWebUrl" Intent
 * extra. A title bar with a close button sits above it. All link navigation stays inside the
 * WebView, and the back key walks its history before leaving the screen. TLS certificate errors
 * are logged by type and the load is always cancelled, and other load errors are only logged.
 */
package com.cmcc.sso.sdk.flow;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcc.sso.sdk.R;
import com.cmcc.sso.sdk.util.LogUtil;

public class LoadFlowOrderActivity extends Activity {
    String flowUrl;
    WebView webView;
    String title = "4G+终端定向流量120GB免费送";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initWebView and initTitleBar, since both look up views in this layout.
        setContentView(R.layout.sso_layout_web_view);

        flowUrl = getIntent().getStringExtra("flowFreeWebUrl");
        initWebView();

        initTitleBar();
        LogUtil.debug("WebView初始化完成，开始加载页面");

    }

    private void initWebView() {
        webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new MyWebViewClient());
        // Caps the application cache at 10 * 1024 * 1024 = 10,485,760 bytes, stored under the
        // app's cache directory.
        webView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Loads the URL only after the client and settings are applied, so the first page already
        // uses them.
        webView.loadUrl(flowUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        // Back consumes the key and steps back while the WebView has history; otherwise the
        // default handling runs, which normally closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    void initTitleBar() {
        TitleBarAdapter titleBarAdapter = new TitleBarAdapter(LoadFlowOrderActivity.this, R.id.title_bar, R.drawable.bg_buttongreen_default);
        // Sets the fixed title text in opaque grey, 0xff888888.
        titleBarAdapter.setTitle(title, -1, -1, 0xff888888);
        titleBarAdapter.setIconButton(R.mipmap.icon_close_page,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // The primary error only chooses which message is logged; the outcome is the same for
            // every case.
            switch (error.getPrimaryError()) {
                case SslError.SSL_DATE_INVALID:
                    LogUtil.error(getResources().getString(
                            R.string.SSL_DATE_INVALID));
                    break;
                case SslError.SSL_EXPIRED:
                    LogUtil.error(getResources().getString(
                            R.string.SSL_EXPIRED));
                    break;
                case SslError.SSL_IDMISMATCH:
                    LogUtil.error(getResources().getString(
                            R.string.SSL_IDMISMATCH));
                    break;
                case SslError.SSL_INVALID:
                    LogUtil.error(getResources()
                            .getString(R.string.SSL_INVALID));
                    break;
                case SslError.SSL_NOTYETVALID:
                    LogUtil.error(getResources().getString(
                            R.string.SSL_NOTYETVALID));
                    break;
                case SslError.SSL_UNTRUSTED:
                    LogUtil.error(getResources().getString(
                            R.string.SSL_UNTRUSTED));
                    break;
                default:
                    break;
            }
            // Always cancels, so a page with any certificate error is never shown.
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.info("onPageFinished");


        }

        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            LogUtil.error("onReceivedHttpError ");
        }
    }
}

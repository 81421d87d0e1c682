/*
 * Generic in-app browser screen that loads the URL passed in the launching intent. Intent extras
 * decide the title and whether the top bar or the left back button is shown. Load progress is
 * simulated by messages on progressHandler, which onCreate starts and which the WebViewClient ends
 * through onPageFinished. Cookies are written only when the intent asks for it and the URL shares
 * scheme and host with the base URL. Pages can close the screen, or open a link in a new instance
 * of this activity, through the JSInterface object.
 */
package com.ar.quaroro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;

import org.json.JSONObject;

public class H5ViewActivity extends Activity {
    /**
     * Intent extras read in onCreate and syncCookies: the URL to load, the title, whether to show
     * the left back button, whether to hide the top bar (default true) and whether to sync cookies
     * (default false).
     */
    public static final String EXTRA_LOAD_URL = "load_url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BACK_LEFT = "back_left";
    public static final String EXTRA_TOPBAR_LEFT = "topbar_left";
    public static final String EXTRA_SYNC_COOKIE = "sync_cookie";

    private static final boolean DEBUG = false;

    private static final String TAG = H5ViewActivity.class.getSimpleName();
    /**
     * What codes for progressHandler: one timed progress step and the page-finished signal.
     */
    private static final int MSG_UPDATE_PROGRESS = 100;
    private static final int MSG_PAGE_FINISHED = 101;

    private View topBar;
    private View backButton;
    private TextView titleText;
    private ProgressBar progressBar;
    private WebView webView;

    private LinearLayout contentLayout;
    private long pageStartTime;
    private ImageView backImage;
    private View backLeftButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "ar_webview_h5"));
        initViews();
        final Intent intent = getIntent();
        final String url = intent.getStringExtra(EXTRA_LOAD_URL);
        // An empty URL is only logged; the activity still goes on to load it.
        if (TextUtils.isEmpty(url)) {
            PNSLoger.mustShowMsg(TAG,"warn error url");
        }
        final String title = intent.getStringExtra(EXTRA_TITLE);
        titleText.setText(title);
        // Cookies are set before setupWebView issues loadUrl, so the first request carries them.
        syncCookies(this, url);
        setupWebView(webView, url);

        if (intent.getBooleanExtra(EXTRA_BACK_LEFT, false)) {
            backLeftButton.setVisibility(View.VISIBLE);
        } else {
            backLeftButton.setVisibility(View.GONE);
        }
        // True, which is also the default, hides the top bar. Only false shows it, and then the
        // left back button is hidden even if EXTRA_BACK_LEFT asked for it.
        if (intent.getBooleanExtra(EXTRA_TOPBAR_LEFT, true)) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            if (backLeftButton.getVisibility() == View.VISIBLE) {
                PNSLoger.d(TAG,"huci：");
                backLeftButton.setVisibility(View.GONE);
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        // Starts the simulated progress loop that progressHandler keeps running.
        progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(ResUtil.getId(this, "progressbar"));
        webView = (WebView) findViewById(ResUtil.getId(this, "webview"));
        topBar = findViewById(ResUtil.getId(this, "topbar"));
        titleText = (TextView) findViewById(ResUtil.getId(this, "top_title_text"));
        backButton = findViewById(ResUtil.getId(this, "ar_back_but"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backLeftButton = findViewById(ResUtil.getId(this, "ar_back_left"));
        backLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Created while the activity is being built on the main thread, so its messages run there,
     * where the views may be touched.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    int progress = progressBar.getProgress();
                    progressBar.setProgress(progress + 2);
                    // The check uses the value read before the step. From 0 the bar steps to 2, 4
                    // and so on up to 94, where reading 92 stops the loop. That is 47 steps, 200
                    // ms apart, after which the bar waits near 94 until the page finishes.
                    if (progress <= 90) {
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200);
                    }
                    break;
                case MSG_PAGE_FINISHED:
                    progressBar.setProgress(100);
                    PNSLoger.d(TAG, "end progress444454");
                    // Keeps the full bar visible for 200 ms before hiding it.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }, 200);
                    break;
            }
        }
    };

    private void syncCookies(Context context, String url) {
        // Off unless the launcher sets EXTRA_SYNC_COOKIE; the new instances opened by androidLink
        // don't set it.
        final boolean isSyncCookie = getIntent().getBooleanExtra(H5ViewActivity.EXTRA_SYNC_COOKIE, false);
        if (isSyncCookie && isBaseHostUrl(url)) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session cookies are cleared before the RMKEY cookie is set, so earlier session
            // cookies don't carry over to the page.
            cookieManager.removeSessionCookie();
            cookieManager.setCookie(url, "RMKEY=" + ArConfig.getRmKey());
            if (Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }
    }

    private static boolean isBaseHostUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(ArConfig.getBaseUrl());
        // Compares only scheme and host, ignoring case, port and path. Example: with the HTTPS
        // base, a plain http link on the same host returns false.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
    }

    private void setupWebView(WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        String userAgentString = settings.getUserAgentString();
        userAgentString += "light139AndroidVer";
        settings.setUserAgentString(userAgentString);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Tells the progress handler to jump to 100 and then hide the bar.
                progressHandler.sendEmptyMessage(MSG_PAGE_FINISHED);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                PNSLoger.d(TAG, "downurl is " + url + ", contentDisposition is " + contentDisposition);
                // Only links ending in .apk are handed to the system with ACTION_VIEW; other
                // downloads are just logged.
                if (url.endsWith(".apk")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        settings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(this), "JSInterface");
        // load url
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Pauses the WebView along with the activity; errors are only logged, so onPause
            // completes.
            webView.onPause();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            webView.onResume();
        } catch (Exception e) {
            Log.e(TAG, "onresume:" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                // The view is destroyed and its history cleared, with any exception logged so that
                // onDestroy finishes.
                webView.destroy();
                webView.clearHistory();
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            PNSLoger.e(TAG,"destory error:" + e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's own history first and closes the screen only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public class JavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void changeActivity() {
            // Lets the page close this screen.
            finish();
        }

        /** 链接跳转的处理 */
        @JavascriptInterface
        public void androidLink(String linkJson) {
            String webUrl = null;
            try {
                // Reads webUrl from the JSON. Malformed JSON or a missing key leaves it null or
                // empty, and the link is then only logged.
                JSONObject json = new JSONObject(linkJson);
                webUrl = json.optString("webUrl");
            } catch (Exception e) {
                PNSLoger.mustShowMsg(TAG,"linkjson error");
            }
            if (TextUtils.isEmpty(webUrl)) {
                PNSLoger.mustShowMsg(TAG,"link error");
            } else {
                // Opens the link in a new instance of this screen with the top bar shown; no title
                // or cookie-sync extra is passed.
                Intent intent = new Intent(H5ViewActivity.this, H5ViewActivity.class);
                intent.putExtra(EXTRA_LOAD_URL, webUrl);
                intent.putExtra(EXTRA_TOPBAR_LEFT, false);
                startActivity(intent);
            }
        }
    }

}

/*
 * Opens the web compose page for the account passed in the hosting activity's intent and pre-fills
 * the recipient, subject and body from that intent's extras. onCreate builds the page address from
 * the account, and initView seeds the account's cookies before the base view setup. The first
 * URL-loading callback then injects a script that fills the form, and the finish handler
 * interceptor sees every URL.
 */
package mail139.launcher.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import mail139.launcher.AppConfig;
import mail139.launcher.R;
import mail139.launcher.config.UrlInterceptorFactory;
import mail139.launcher.presenter.ListenerPresenter;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.ui.webview.BaseWebChromeClient;
import mail139.launcher.ui.webview.BaseWebViewClient;
import mail139.launcher.ui.webview.Intercept;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SendMailFragment extends BaseWebFragment<ListenerPresenter> {

    private AccountInfo accountInfo;
    /**
     * Reset in onCreate, so the form is pre-filled at most once per fragment creation.
     */
    private boolean composeLoaded;

    public SendMailFragment() {
        super();
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createFinishHandler(), ".*"));
    }

    @Override
    public void setPresenter(@NotNull ListenerPresenter presenter) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountInfo = getActivity().getIntent().getParcelableExtra("request_key_account_info");
        String id = accountInfo.getUin();
        // k is the last four characters of the uin, so the uin must have at least four characters.
        String k = id.substring(id.length() - 4);
        setUrl(AppConfig.HTML5_BASE_URL + "html/compose.html?sid="+accountInfo.getSid()+"&k="+k);
        composeLoaded = false;
    }

    @NotNull
    @Override
    protected BaseWebChromeClient initWebChromeClient() {
        return new BaseWebChromeClient(this);
    }

    @Override
    protected void initView(@NotNull View view) {
        if(accountInfo != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the WebView accept third-party cookies, which is available from API 21.
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            // Existing cookies for the page are kept, and the account's cookies are written only
            // when none are present.
            if(TextUtils.isEmpty(CookieManager.getInstance().getCookie(getUrl()))){
                CookieManager.getInstance().setCookie(getUrl(), accountInfo.getCookies());
            }
        }
        super.initView(view);
    }

    @NotNull
    @Override
    protected BaseWebViewClient initWebViewClient() {
        return new BaseWebViewClient(this, mIntercepts);
    }

    @Override
    protected boolean shouldShowProgressBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_custom_webview;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    public void shouldOverrideUrlLoading(@NotNull WebView view, @NotNull String shouldOverrideUrl) {
        super.shouldOverrideUrlLoading(view, shouldOverrideUrl);
        // Pre-fill the compose form only once
        if (!composeLoaded) {
            // Missing extras default to empty strings, so the script always receives three string
            // arguments.
            String email = getActivity().getIntent().getExtras().getString("request_key_email", "");
            String content = getActivity().getIntent().getExtras().getString("request_key_content", "");
            String theme = getActivity().getIntent().getExtras().getString("request_key_theme", "");
            String script = "javascript:window.localStorage.setItem('____fromLightVersion', 'about');T.preSetCompose('"
                    + escapeJs(theme)
                    + "', '"
                    + escapeJs(content)
                    + "', ['" + escapeJs(email) + "'])";

            // The script runs 300 ms later on the WebView's thread instead of during the callback.
            view.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     view.loadUrl(script);
                                 }
                             }, 300);
            composeLoaded = true;
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are escaped first so that the backslashes added for quotes are not doubled,
        // so it's becomes it\'s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

}

/*
 * Loads a web compose page, prefilled as a feedback message, for the signed-in account. onCreate
 * builds the page URL from the account's sid and the last four characters of its uin. initView
 * seeds cookies before the base setup. The first URL load then schedules a script that fills in
 * the subject, an HTML body of device details and a recipient. The loaded flag limits this prefill
 * to once per onCreate.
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
import mail139.launcher.utils.AppInfo;

import org.jetbrains.annotations.Nullable;

public class FeedbackFragment extends BaseWebFragment<ListenerPresenter> {

    private AccountInfo accountInfo;
    /**
     * Reset in onCreate and set after the first prefill, so later navigations do not inject the
     * script again.
     */
    private boolean loaded;

    public FeedbackFragment() {
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createFinishHandler(), ".*"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike initView, this path dereferences the account directly, so the launching intent
        // must carry it.
        accountInfo = getActivity().getIntent().getParcelableExtra("request_key_account_info");

        String uin = accountInfo.getUin();
        // Requires a uin of at least four characters. A uin ending in 5678 gives k=5678 in the
        // URL; a shorter uin throws StringIndexOutOfBoundsException.
        String uinTail = uin.substring(uin.length() - 4);
        String feedbackUrl = AppConfig.HTML5_BASE_URL + "html/compose.html?sid=" + accountInfo.getSid() + "&k=" + uinTail;
        setUrl(feedbackUrl);

        loaded = false;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    protected BaseWebChromeClient initWebChromeClient() {
        return new BaseWebChromeClient(this);
    }

    @Override
    protected void initView(@org.jetbrains.annotations.NotNull View parent) {
        if (accountInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            // Existing cookies are kept; the account's cookies are written only when none are
            // stored for the feedback URL.
            if (TextUtils.isEmpty(CookieManager.getInstance().getCookie(getUrl()))) {
                CookieManager.getInstance().setCookie(getUrl(), accountInfo.getCookies());
            }
        }
        super.initView(parent);
    }

    @org.jetbrains.annotations.NotNull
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
    public void shouldOverrideUrlLoading(@org.jetbrains.annotations.NotNull final WebView view, @org.jetbrains.annotations.NotNull final String url) {
        // The base handling runs first; the prefill is scheduled only on the first URL that
        // reaches this method.
        super.shouldOverrideUrlLoading(view, url);
        if (!loaded) {
            // One javascript: URL both stores a localStorage marker and calls the page's
            // T.preSetCompose. It passes the subject, the body HTML and a one-item recipient
            // array, each placed between single quotes.
            final String script = "javascript:window.localStorage.setItem('____fromLightVersion', 'about')"
                    + ";T.preSetCompose('"
                    + getString(R.string.user_suggest) + "', '"
                    + buildFeedbackContent()
                    + "', ['service@mail.example'])";
            // Prefill the compose form once, after a short delay
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // loadUrl runs on the view's thread 300 ms after scheduling, not directly
                    // inside this callback.
                    view.loadUrl(script);
                }
            }, 300);

            loaded = true;
        }
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    public void setPresenter(@org.jetbrains.annotations.NotNull ListenerPresenter presenter_) {

    }

    private String buildFeedbackContent() {
        // Each line is a localized label from resources followed by its value; for example, the
        // version label is followed by "v" and the version name.
        String version = getString(R.string.version) + "v" + AppInfo.getVersionName(getContext());
        String phone = getString(R.string.phone) + accountInfo.getUserNumber();
        String androidVersion = getString(R.string.android_version) + "android " + Build.VERSION.RELEASE;
        String model = getString(R.string.phone_model) + Build.MODEL;
        // Four blank lines leave room for the user's text above a notice asking that the device
        // details below be kept.
        return "<br /> <br /> <br /> <br /> <p>以下信息能帮助我们了解问题，请不要删除：</p>" +
                "<br /> <p>" + version + "</p>" +
                "<p>" + phone + "</p>" +
                "<p>" + androidVersion + "</p>" +
                "<p>" + model + "</p>";
    }
}

/*
 * Shows a web page in a WebView for a signed-in account and exposes itself to the page's
 * JavaScript so the page can open new windows, jump to settings and open a share dialog. The
 * constructor registers URL interceptors and creates the presenter. onCreate reads the account
 * from the host activity's intent. initView seeds cookies, builds the share dialog and subscribes
 * the presenter. onDestroyView dismisses the dialog and unsubscribes. The account read in onCreate
 * is reused by every JavaScript callback.
 */
package mail139.launcher.ui.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.umeng.socialize.UMShareAPI;

import mail139.launcher.R;
import mail139.launcher.config.UrlInterceptorFactory;
import mail139.launcher.presenter.ListenerPresenter;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.ui.activitys.BaseActivity;
import mail139.launcher.ui.activitys.CustomWebActivity;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.ui.activitys.SettingsActivity;
import mail139.launcher.ui.webview.BaseWebChromeClient;
import mail139.launcher.ui.webview.BaseWebViewClient;
import mail139.launcher.ui.webview.Intercept;
import mail139.launcher.ui.webview.WebJsInterface;
import mail139.launcher.ui.widgets.ShareDialog2;
import mail139.launcher.utils.NetworkUtils;

import org.jetbrains.annotations.Nullable;
import org.greenrobot.eventbus.EventBus;

public class CustomWebFragment extends BaseWebFragment<ListenerPresenter> implements WebJsInterface {

    /**
     * Created in initView with the account; the JavaScript share callbacks fill and show it, so it
     * must exist before the page calls share.
     */
    protected ShareDialog2 shareDialog;
    /**
     * Built in the constructor with this fragment and replaceable through setPresenter; it is
     * subscribed in initView and unsubscribed in onDestroyView.
     */
    private ListenerPresenter presenter;
    private AccountInfo accountInfo;

    public CustomWebFragment() {
        // Every interceptor uses the pattern ".*", so each is tried on every URL. This first one
        // takes the Intercept default type; the others fire on page finish or download, as their
        // Type says.
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createFinishHandler(), ".*"));
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createBlankTargetRewriter(), ".*", Intercept.Type.PAGEFINISH));
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createClearHistoryInterceptor(), ".*", Intercept.Type.PAGEFINISH));
        addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createBackPressInterceptor(), ".*", Intercept.Type.DOWNLOAD));

        presenter = new ListenerPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the launching intent lacks the extra. initView then skips cookie
        // seeding, and the JavaScript callbacks pass null on.
        accountInfo = getActivity().getIntent().getParcelableExtra("request_key_account_info");
    }

    @Override
    protected void initView(View parent) {
        // Cookies are seeded only for a signed-in account on a URL that NetworkUtils.isMailUrl
        // accepts. This happens before super.initView runs.
        if (accountInfo != null && NetworkUtils.isMailUrl(getUrl())) {
            // setAcceptThirdPartyCookies exists only from API 21 (Lollipop), so older devices skip
            // the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            // Existing cookies for this URL are left alone; the account's cookie string is written
            // only when CookieManager holds none for it.
            if (TextUtils.isEmpty(CookieManager.getInstance().getCookie(getUrl()))) {
                CookieManager.getInstance().setCookie(getUrl(), accountInfo.getCookies());
            }
        }

        super.initView(parent);
        setHasOptionsMenu(true);
        // The cast assumes the host activity is a BaseActivity; any other host throws
        // ClassCastException here.
        shareDialog = new ShareDialog2((BaseActivity) getActivity(), accountInfo);

        presenter.subscribe();
    }

    @org.jetbrains.annotations.NotNull
    @Override
    protected BaseWebChromeClient initWebChromeClient() {
        return new BaseWebChromeClient(this);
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
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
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
    public void setPresenter(@org.jetbrains.annotations.NotNull ListenerPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    protected Object getJavaScriptInterface() {
        return this;
    }

    @Override
    public void onReceivedTitle(@Nullable String title) {
        // Publishes the page title on the default EventBus under what-code 1101 for whatever
        // subscriber handles titles; the title may be null.
        EventBusMessage mEventBusMessage = new EventBusMessage(1101);
        mEventBusMessage.setObj(title);
        EventBus.getDefault().post(mEventBusMessage);
    }

    @JavascriptInterface
    @Override
    public void newWindow(final String url) {
        // Called from page JavaScript. It opens the URL in a new CustomWebActivity that carries
        // the same account, by wrapping the intent under "intent_intent" and passing it to letsGo.
        Intent webPage = new Intent(getActivity(), CustomWebActivity.class);
        webPage.putExtra("Url", url);
        webPage.putExtra("request_key_account_info", (Parcelable) accountInfo);

        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", webPage);
        letsGo(bundle);
    }

    @JavascriptInterface
    @Override
    public void backToAbout() {
        // Asks letsGo to start SettingsActivity for a result with request code
        // MainActivity.REQUEST_SETTINGS, passing the account along.
        Intent backToAbout = new Intent(getActivity(), SettingsActivity.class);
        backToAbout.putExtra("request_key_account_info", (Parcelable) accountInfo);

        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", backToAbout);
        bundle.putBoolean("intent_for_result", true);
        bundle.putInt("intent_request_code", MainActivity.REQUEST_SETTINGS);
        letsGo(bundle);
    }

    @JavascriptInterface
    @Override
    public void share(final String text) {
        // JavascriptInterface methods run on a WebView background thread, so the dialog is filled
        // and shown on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ShareInfo is parsed from the page's text. This variant uses only the mail URL
                // and title and blanks the description.
                ShareDialog2.ShareInfo info = new ShareDialog2.ShareInfo(text);
                shareDialog.setUrl(info.mailUrl);
                shareDialog.setDescription("");
                shareDialog.setShareTitle(info.mailTitle);
                shareDialog.show();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void getShareInfo(@org.jetbrains.annotations.NotNull final String text) {
        // Both JavaScript entry points end in the same dialog; subclasses override this one to use
        // other ShareInfo fields.
        share(text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Umeng share SDK so it can complete share or login flows it
        // started from this screen.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Dismissing the dialog before the view goes keeps its window from leaking; unsubscribing
        // mirrors the subscribe in initView.
        if (shareDialog != null && shareDialog.isShowing()) shareDialog.dismiss();
        presenter.unsubscribe();
        super.onDestroyView();
    }
}

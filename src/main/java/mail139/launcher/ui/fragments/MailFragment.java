/*
 * Hosts the signed-in mail web client in a WebView and bridges page JavaScript to native screens
 * and sharing. onCreate takes the account from the fragment arguments and uses its dispatch URL as
 * the page. initView writes the account cookies, reports a login event, builds the share dialog
 * and then opens any mail requested by the launching intent. The JavaScript callbacks reuse the
 * same account and dialog, and onDestroyView dismisses the dialog.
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
import android.webkit.WebView;

import mail139.launcher.AppConfig;
import mail139.launcher.R;
import mail139.launcher.config.UrlInterceptorFactory;
import mail139.launcher.presenter.ListenerPresenter;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.ui.activitys.BaseActivity;
import mail139.launcher.ui.activitys.CustomWebActivity;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.ui.activitys.SettingsActivity;
import mail139.launcher.ui.webview.BaseWebChromeClient;
import mail139.launcher.ui.webview.BaseWebViewClient;
import mail139.launcher.ui.webview.Intercept;
import mail139.launcher.ui.webview.WebJsInterface;
import mail139.launcher.ui.widgets.ShareDialog2;
import mail139.launcher.utils.EventTracker;
import mail139.launcher.view.AccountListView;

import org.jetbrains.annotations.Nullable;

public class MailFragment extends BaseWebFragment<ListenerPresenter>
		implements AccountListView, WebJsInterface {

	/**
	 * Created in initView after super.initView; JavaScript share calls expect it to be set.
	 */
	protected ShareDialog2 shareDialog;
	private AccountInfo accountInfo;

	public MailFragment() {
		// All four interceptors match every URL with ".*" and differ by when they run: the
		// load-error handler at the Intercept default type, then one each at page start, page
		// finish and download.
		addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createLoadErrorHandler(), ".*"));
		addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createDefaultHandler(), ".*", Intercept.Type.PAGESTART));
		addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createBlankTargetRewriter(), ".*", Intercept.Type.PAGEFINISH));
		addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createBackPressInterceptor(), ".*", Intercept.Type.DOWNLOAD));
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The account comes from the arguments here, not from the activity intent; a missing
		// argument bundle or account throws in this method.
		accountInfo = getArguments().getParcelable("request_key_account_info");
		setUrl(accountInfo.getDispatchUrl());
	}

	@Override
	protected void initView(@org.jetbrains.annotations.NotNull View parent) {
		if (accountInfo != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Guarded because this CookieManager method only exists from API 21.
				CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
			}
			// Unlike the other web fragments, this writes the cookies every time, even when
			// cookies already exist for the URL.
			CookieManager.getInstance().setCookie(getUrl(), accountInfo.getCookies());
			// Reported once per view creation, with the account's user number.
			EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_MAIL, accountInfo.getUserNumber());
		}

		super.initView(parent);
		shareDialog = new ShareDialog2((BaseActivity) getActivity(), accountInfo);
		// Called after super.initView and the dialog setup, so a requested mail is loaded last.
		openRequestedMail();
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
		return false;
	}

	@Override
	public void onPageStarted(@org.jetbrains.annotations.NotNull WebView view, @org.jetbrains.annotations.NotNull String url) {
		super.onPageStarted(view, url);
	}

	@Override
	public void showMess(@org.jetbrains.annotations.NotNull String mess) {
		super.showMess(mess);
	}

	@Override
	public void shouldOverrideUrlLoading(@org.jetbrains.annotations.NotNull WebView view, @org.jetbrains.annotations.NotNull String url) {
		super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * Reads the "custom_request" bundle from the host activity's intent; only request_action 2 is
	 * handled, and it opens one mail by id.
	 */
	private void openRequestedMail() {
		Intent intent = getActivity().getIntent();
		Bundle requestBundle = intent.getBundleExtra("custom_request");
		if (requestBundle != null) {
			// getInt returns 0 when the key is absent, so such a bundle is ignored and also left
			// on the intent.
			int requestType = requestBundle.getInt("request_action");
			if (requestType == 2) {
				String id = requestBundle.getString("request_key_mail_id");
				String uin = accountInfo.getUin();
				// As with the feedback URL, k is the last four characters of the uin; it is
				// computed even when no id is present.
				String uinTail = uin.substring(uin.length() - 4);
				// An empty or missing id skips loading, but the request is still cleared below.
				if (!TextUtils.isEmpty(id)) {
					// For mail id 42, the URL ends in readmail.html?sid=<sid>&mid=42&k=<last four
					// of uin>.
					loadUrl(AppConfig.HTML5_BASE_URL + "html/readmail.html?sid=" + accountInfo.getSid()
							+ "&mid=" + id + "&k=" + uinTail);
				}

				// Removing the extra stops a recreated view from reopening the same mail.
				intent.removeExtra("custom_request");
			}
		}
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
	public void setPresenter(@org.jetbrains.annotations.NotNull ListenerPresenter mAccountListPresenter) {

	}

	@Nullable
	@Override
	protected Object getJavaScriptInterface() {
		return this;
	}

	@JavascriptInterface
	@Override
	public void newWindow(final String url) {
		// The page URL opens in a CustomWebActivity with this account, handed to letsGo inside a
		// bundle under "intent_intent".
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
		// Starts settings for a result under MainActivity.REQUEST_SETTINGS, carrying the account.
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
		// Bridge calls arrive off the UI thread, so the dialog work is posted to it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the mail URL and title from ShareInfo are used; the description is left
				// blank.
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
		// Routes to share, so both JavaScript names show the same dialog.
		share(text);
	}

	@Override
	public void onDestroyView() {
		// Dismissing a showing dialog before the view is destroyed keeps its window from leaking.
		if (shareDialog != null && shareDialog.isShowing()) shareDialog.dismiss();
		super.onDestroyView();
	}
}

/*
 * Hosts the calendar web page for one account in a web view and serves as that page's JavaScript
 * bridge. The constructor registers URL intercepts, onCreate builds the page address from the
 * account passed in the arguments, and initView enables cookies and reports the visit before
 * handing on to the base initView. Bridge calls from the page open a new web screen or settings
 * through letsGo, or show a share dialog that onDestroyView dismisses.
 */
package mail139.launcher.ui.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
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

import org.jetbrains.annotations.Nullable;

public class CarlendarFragment extends BaseWebFragment<ListenerPresenter> implements WebJsInterface {

  protected ShareDialog2 shareDialog;

  private AccountInfo accountInfo;

  public CarlendarFragment() {
    // Four intercepts, all matching any URL via ".*"; the first is registered without a type, the
    // others for page start, page finish and download.
    addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createNewTabHandler(), ".*"));
    addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createDefaultHandler(), ".*", Intercept.Type.PAGESTART));
    addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createBlankTargetRewriter(), ".*", Intercept.Type.PAGEFINISH));
    addUrlIntercept(new Intercept(UrlInterceptorFactory.getInstance().createBackPressInterceptor(), ".*", Intercept.Type.DOWNLOAD));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments must carry the account under request_key_account_info and its uin must have at
    // least four characters, otherwise this throws. E.g. uin 1234567890 gives k = 7890, appended
    // to the page URL after the sid.
    accountInfo = getArguments().getParcelable("request_key_account_info");
    String uin =accountInfo.getUin();
    // last four characters of the uin
    String k=uin.substring(uin.length()-4);
    setUrl(AppConfig.HTML5_BASE_URL + "html/calendar_home.html?sid=" + accountInfo.getSid()+"&k="+k);
  }

  @Override
  protected void initView(@org.jetbrains.annotations.NotNull View rootView) {
    if (accountInfo != null){

      // setAcceptThirdPartyCookies exists only from API 21 (Lollipop), hence the version check.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
      }

      EventTracker.reportLoginEvent(getContext(),EventTracker.EVENT_CALENDAR,accountInfo.getUserNumber());
    }
    super.initView(rootView);
    // Created after super.initView and used by share; the hosting activity must be a BaseActivity.
    shareDialog=new ShareDialog2(((BaseActivity)getActivity()),accountInfo);
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_custom_webview;
  }

  @Override
  protected int getMenuRes() {
    return 0;
  }

  @org.jetbrains.annotations.NotNull
  @Override
  protected BaseWebViewClient initWebViewClient() {
    return new BaseWebViewClient(this,mIntercepts);
  }

  @org.jetbrains.annotations.NotNull
  @Override
  protected BaseWebChromeClient initWebChromeClient() {
    return new BaseWebChromeClient(this);
  }

  @Override
  public void onPageStarted(@org.jetbrains.annotations.NotNull WebView view, @org.jetbrains.annotations.NotNull String url) {
    super.onPageStarted(view, url);
  }

  @Override
  protected boolean shouldShowProgressBar(){
    return false;
  }

  /**
   * The presenter is ignored; this fragment keeps no reference to it.
   */
  @Override
  public void setPresenter(@org.jetbrains.annotations.NotNull ListenerPresenter presenter) {
  }

  /**
   * 重写父类方法 创建Javascript接口类
   *
   * @return 返回Javascript接口类
   */
  @Nullable
  @Override
  protected Object getJavaScriptInterface() {
    // The fragment itself serves as the JavaScript bridge object.
    return this;
  }

  /**
   * 在新标签中展示新URL.
   *
   * @param url 新标签中展示的URL
   */
  @Override
  @JavascriptInterface
  public void newWindow(String url) {
    // The intent is not started here: it is wrapped in a Bundle under intent_intent and handed to
    // letsGo, carrying the page URL and the account as extras.
    Intent intent = new Intent(getActivity(), CustomWebActivity.class);
    intent.putExtra("Url", url);
    intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
    Bundle args = new Bundle();
    args.putParcelable("intent_intent", intent);
    letsGo(args);
  }

  @JavascriptInterface
  @Override
  public void backToAbout() {
    // go to 设置界面
    Intent intent = new Intent(getActivity(), SettingsActivity.class);
    intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
    Bundle args = new Bundle();
    args.putParcelable("intent_intent", intent);
    // Requests a result under MainActivity.REQUEST_SETTINGS.
    args.putBoolean("intent_for_result", true);
    args.putInt("intent_request_code", MainActivity.REQUEST_SETTINGS);
    letsGo(args);
  }

  @JavascriptInterface
  @Override
  public void share(final String shareJson) {
    // Bridge calls arrive off the main thread, so the dialog is built and shown on the UI thread.
    // The share URL and title come from the parsed JSON; the description is always cleared.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ShareDialog2.ShareInfo shareInfo = new ShareDialog2.ShareInfo(shareJson);
        shareDialog.setUrl(shareInfo.mailUrl);
        shareDialog.setDescription("");
        shareDialog.setShareTitle(shareInfo.mailTitle);
        shareDialog.show();
      }
    });
  }

  @JavascriptInterface
  @Override
  public void getShareInfo(@org.jetbrains.annotations.NotNull String shareJson) {
    // Same effect as share.
    share(shareJson);
  }

  @Override
  public void onDestroyView() {
    // Dismiss a still-open dialog so it does not outlive the view and leak its window.
    if(shareDialog!=null&&shareDialog.isShowing()){
      shareDialog.dismiss();
    }
    super.onDestroyView();
  }
}

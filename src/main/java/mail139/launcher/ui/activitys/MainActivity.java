/*
 * Runs the signed-in mail screen: a sliding side menu of folders beside a tabbed main area, with a
 * toolbar that is shown only while the menu is open. onCreate builds a presenter, which passes
 * itself back through setPresenter. It then takes the account from the launching intent, or has
 * the presenter load the saved login, whose result arrives in showAccount. Once an account exists,
 * the fragments are added and MessageHandler queues intent handling, update checks and AR SDK
 * setup. Event-bus messages (subscribed between onResume and onPause), intents, menu items and the
 * scan and AR callbacks all either hand an intent to startRequest, switch the main fragment's tab,
 * or log out.
 */
package mail139.launcher.ui.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.evledex.pns.sdk.PushManager;

import com.ar.ArSDKManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.evledex.scanlib.data.bean.ScanLoginParam;
import com.evledex.scanlib.interfaces.GetScanParamCallback;
import com.evledex.scanlib.interfaces.listener.ScanProcessListener;
import com.evledex.scanlib.sdk.ScanManager;

import ezy.boost.update.UpdateInfo;
import ezy.boost.update.DefaultPromptClickListener;
import ezy.boost.update.IUpdatePrompter;
import ezy.boost.update.OnDownloadListener;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.AppConfig;
import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.bean.NetWorkStateEvent;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.presenter.FolderPresenter;
import mail139.launcher.presenter.MainPresenter2;
import mail139.launcher.presenter.NavigationPresenter;
import mail139.launcher.receivers.NetWorkStateReceiver;
import mail139.launcher.ui.fragments.ConfirmDialogFragment;
import mail139.launcher.ui.fragments.MainFragment;
import mail139.launcher.ui.fragments.SideFragment;
import mail139.launcher.ui.widgets.CircleCrop;
import mail139.launcher.utils.AppSession;
import mail139.launcher.utils.EventTracker;
import mail139.launcher.utils.Logger;
import mail139.launcher.utils.NetworkUtils;
import mail139.launcher.utils.PermissionUtils;
import mail139.launcher.utils.Preferences;
import mail139.launcher.utils.SkinManager;
import mail139.launcher.utils.StatusBarUtils;
import mail139.launcher.view.MainView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 程序主要的页面,在此页面通过菜单的切换,对应各显示的界面
 */

public class MainActivity extends SlidingFragmentActivity
    implements View.OnClickListener, ArSDKManager.ArOpenListener, ArSDKManager.UIRequst, SlidingMenu.OnCloseListener,
    SlidingMenu.OnOpenListener, SlidingMenu.OnOpenedListener, GetScanParamCallback, ScanProcessListener, MainView {

  public static final String LOG_TAG = "main";

  /**
   * Codes compared with EventBusMessage.getWhat(). Every subscriber method below receives every
   * posted EventBusMessage and acts only on the codes it checks for.
   */
  public static final int WHAT_LOGOUT = 1002;
  public static final int WHAT_OPEN_SIDE_MENU = 1003;
  public static final int WHAT_CLOSE_SIDE_MENU = 1004;
  public static final int WHAT_GO_WEB = 1005;
  public static final int WHAT_SHOW_NAVIGATION = 1006;
  public static final int WHAT_HIDE_NAVIGATION = 1007;
  public static final int WHAT_RELOAD_MAIL = 1008;
  public static final int WHAT_CALL_PHONE = 1009;
  public static final int WHAT_USER_INFO_UPDATED = 1010;
  public static final int WHAT_LOAD_MAIL = 1011;
  public static final int WHAT_RESET_URL = 1012;
  /**
   * Request codes. REQUEST_USER_INFO and REQUEST_SEND_MAIL are handled in onActivityResult. The
   * call, storage and camera codes are handled in onRequestPermissionsResult.
   */
  public static final int REQUEST_USER_INFO = 1100;
  public static final int REQUEST_SETTINGS = 1101;
  public static final int REQUEST_CALL_PERMISSION = 1111;
  public static final int REQUEST_STORAGE_PERMISSION = 11120;
  public static final int REQUEST_FOLDER_SORT = 1113;
  public static final int REQUEST_SEND_MAIL = 1114;
  public static final int REQUEST_CAMERA_PERMISSION = 1115;
  private static final float DEFAULT_SCALE = 1f;
  /**
   * Window for the double back press: two presses less than 2000 ms apart leave the screen.
   */
  private static final int BACK_EXIT_INTERVAL_MS = 2000;
  private SideFragment sideFragment;
  private NetWorkStateReceiver networkReceiver;
  private AccountInfo accountInfo;
  private UserInfo userInfo;
  private MainPresenter2 presenter;
  /**
   * Created in onCreate on the main thread, so its messages run on the main looper after the
   * current callback returns.
   */
  private MessageHandler handler;
  /**
   * Kept in a field so onDestroy can dismiss it.
   */
  private AlertDialog updateDialog;
  private ProgressDialog progressDialog;
  @BindView(R.id.main_actionbar)
  protected ViewGroup actionBarLayout;
  @BindView(R.id.main)
  protected ViewGroup mMain;
  @BindView(R.id.net_prompt)
  protected ViewGroup mNetPrompt;
  @BindView(R.id.tv_error_prompt)
  protected TextView mTvError;
  @BindView(R.id.text_user_account)
  protected TextView mTvUserAccount;
  @BindView(R.id.img_user_header)
  protected ImageView mIvUserHeader;
  @BindView(R.id.toolbar)
  protected Toolbar toolbar;
  /**
   * Null until onCreateOptionsMenu runs. Until then, applySkin and notifyAr skip every menu-item
   * change.
   */
  private Menu optionsMenu;
  private SlidingMenu slidingMenu;
  private MainFragment mainFragment;
  private long lastBackPressTime = 0;
  /**
   * Drives one progress dialog through a download. progressDialog stays null when the activity was
   * finishing at start, and onProgress and onFinish then do nothing.
   */
  private OnDownloadListener downloadListener = new OnDownloadListener() {

    @Override
    public void onStart() {
      // Drops any dialog left from an earlier download, so at most one progress dialog is on
      // screen.
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      final Activity activity = MainActivity.this;
      if (activity instanceof Activity && !activity.isFinishing()) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(getString(R.string.downloading));
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
        progressDialog = dialog;
      }
      // Reads accountInfo, so a download must only start after an account has been set.
      EventTracker.reportLoginEvent(getApplicationContext(), EventTracker.EVENT_ACCOUNT_UPDATE, accountInfo.getUserNumber());
    }

    @Override
    public void onProgress(int percent) {
      if (progressDialog != null) {
        // The percent is passed straight through. A ProgressDialog's maximum defaults to 100, so
        // 42 fills 42% of the bar.
        progressDialog.setProgress(percent);
      }
    }

    @Override
    public void onFinish() {
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    }
  };
  /**
   * Shows the update offer in a scrollable, non-cancelable dialog. The content shows the version
   * name, a short file size and the release notes.
   */
  private IUpdatePrompter updateAvailableListener = new IUpdatePrompter() {

    @Override
    public void prompt(ezy.boost.update.IUpdateAgent upgrade) {
      final Activity activity = MainActivity.this;
      if (activity instanceof Activity && !activity.isFinishing()) {
        final UpdateInfo info = upgrade.getInfo();
        String fileSize = Formatter.formatShortFileSize(activity, info.size);
        String content = getString(R.string.app_update_content, info.versionName, fileSize, info.updateContent);
        updateDialog = new AlertDialog.Builder(activity).create();
        updateDialog.setTitle(getString(R.string.app_title));
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);

        // Sizes are given in dp and converted with the screen density. At density 3.0 the text is
        // capped at 750 px high, with 75 px side padding and 45 px top padding.
        float density = activity.getResources().getDisplayMetrics().density;
        TextView content_view = new TextView(activity);
        content_view.setMovementMethod(new ScrollingMovementMethod());
        content_view.setVerticalScrollBarEnabled(true);
        content_view.setTextSize(14);
        content_view.setMaxHeight((int) (250 * density));
        updateDialog.setView(content_view, (int) (25 * density), (int) (15 * density), (int) (25 * density), 0);

        // One listener is shared by every button of this dialog.
        DefaultPromptClickListener listener = new DefaultPromptClickListener(upgrade, true);
        // A forced update gets only the positive button and cannot be cancelled, so confirming is
        // the only way out of the dialog.
        if (info.isForce) {
          content_view.setText(getString(R.string.app_force_update_prompt) + content);
          updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.prompt_confirm), listener);
        } else {
          content_view.setText(content);
          updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.app_update_immediately), listener);
          updateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.app_update_remind_later), listener);
          // The ignore button is offered only when the update allows it.
          if (info.isIgnorable) updateDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.app_update_ignore), listener);
        }
        updateDialog.show();
      }
    }
  };
  /**
   * Set when an AR request comes in before the AR menu item is visible. notifyAr clears it and
   * runs the request once the SDK reports AR as available.
   */
  private volatile boolean arPending = false;
  /**
   * Holds the tel: URI while the call permission is requested. It is used and cleared only when
   * the permission is granted.
   */
  private String pendingCallNumber = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // This theme must be set before super.onCreate so it applies when the views are inflated. It
    // is applied only on API 19 and 20.
    if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
      setTheme(R.style.MainActivityTheme);
    }
    if (savedInstanceState != null) {
      // initFragments builds the tabs and the side menu again, with their presenters: saved ones would come back without
      savedInstanceState.remove("android:support:fragments");
    }
    // Runs after the saved fragment state is removed, so the framework restores no fragments.
    super.onCreate(savedInstanceState);
    // Must exist before loadAccountFromIntent, which posts to it.
    handler = new MessageHandler();
    // 构造时通过setPresenter回传给本页面
    new MainPresenter2(this);

    // initViews calls presenter.getUserInfo, so it depends on the presenter having been handed
    // back during construction just above.
    initViews();
    loadAccountFromIntent();

    // 开始注册
    presenter.subscribe();


  }

  /**
   * Reparents the toolbar layout and the network banner into the slidingmenumain container. Hides
   * the support action bar until the side menu opens. Shows any cached user info at once.
   */
  private void initViews() {
    initSlidingMenu();
    // A view that still has a parent cannot be added to another group, so both views must be
    // removed from mMain first.
    mMain.removeView(actionBarLayout);
    mMain.removeView(mNetPrompt);

    ((ViewGroup) findViewById(R.id.slidingmenumain)).addView(actionBarLayout);
    ((ViewGroup) findViewById(R.id.slidingmenumain)).addView(mNetPrompt);
    mNetPrompt.setOnClickListener(this);
    mIvUserHeader.setOnClickListener(this);
    mTvUserAccount.setOnClickListener(this);
    // The toolbar stays registered as the action bar but is hidden. animateActionBarIn and
    // animateActionBarOut show and hide it as the menu opens and closes.
    setSupportActionBar(toolbar);
    setTitle("");
    // 隐藏原有ActionBar
    getSupportActionBar().hide();
    actionBarLayout.setVisibility(View.GONE);
    // 加载userInfo2
    UserInfo userInfo2 = presenter.getUserInfo();
    // Cached info lets the avatar and email appear before the network request in loadUserInfo
    // returns.
    if (userInfo2 != null) {
      this.userInfo = userInfo2;
      loadUserHeader();
    }
  }

  /**
   * Looks up the colour bundle named by the account's skin. It needs accountInfo and recolours
   * menu icons only once the menu exists, which is why both onCreateOptionsMenu and showAccount
   * call it. An unknown skin name changes only the status bar, to the blue default.
   */
  private void applySkin() {
    if (accountInfo != null) {

      Bundle skin = SkinManager.FolderColors.skins.get(accountInfo.getSkin());

      if (skin != null) {
        if (optionsMenu != null) {
          MenuItem arItem = optionsMenu.findItem(R.id.ar);
          MenuItem scanItem = optionsMenu.findItem(R.id.scan);
          arItem.setIcon(skin.getInt("actionbar_ar_img"));
          scanItem.setIcon(skin.getInt("actionbar_scan_img"));
        }
        mTvUserAccount.setTextColor(skin.getInt("actionbar_text_color"));
        toolbar.setBackgroundColor(skin.getInt("actionbar_bg_color"));
        actionBarLayout.setBackgroundColor(skin.getInt("actionbar_bg_color"));

        // The "Pale" skin takes its status bar colour from colorPrimaryDark instead of the skin's
        // bar colour.
        if (!"Pale".equals(accountInfo.getSkin())) {
          StatusBarUtils.setColor(MainActivity.this, skin.getInt("actionbar_bg_color"));
        } else {
          StatusBarUtils.setColor(MainActivity.this, getResources().getColor(R.color.colorPrimaryDark));
        }
      } else {
        StatusBarUtils.setColor(MainActivity.this, getResources().getColor(R.color.actionbar_bg_color_blue));

      }
    }
  }

  /**
   * Keeps the menu for later icon and visibility changes and skins it straight away, because icons
   * cannot be set before the menu exists.
   */
  @Override
  public boolean onCreateOptionsMenu(@org.jetbrains.annotations.NotNull Menu menu) {
    boolean result = super.onCreateOptionsMenu(menu);
    optionsMenu = menu;
    applySkin();
    return result;
  }

  /**
   * Does nothing unless the bar is visible. The bar is hidden only when the exit animation ends,
   * so it stays drawn while it slides out.
   */
  private void animateActionBarOut() {
    if (actionBarLayout.getVisibility() == View.VISIBLE) {
      final Animation exitAnimation = AnimationUtils.loadAnimation(this, R.anim.operate_actionbar_exit_close);
      exitAnimation.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          getSupportActionBar().hide();
          actionBarLayout.setVisibility(View.GONE);
          actionBarLayout.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      // Cancels a running enter animation so the two animations cannot overlap.
      actionBarLayout.clearAnimation();
      actionBarLayout.startAnimation(exitAnimation);
    }
  }

  /**
   * The bar is made visible before the enter animation starts; otherwise the animation would run
   * on a hidden view.
   */
  private void animateActionBarIn() {
    if (actionBarLayout.getVisibility() != View.VISIBLE) {
      getSupportActionBar().show();
      actionBarLayout.setVisibility(View.VISIBLE);
      final Animation enterAnimation = AnimationUtils.loadAnimation(this, R.anim.operate_actionbar_enter_open);
      actionBarLayout.clearAnimation();
      actionBarLayout.startAnimation(enterAnimation);
    }
  }

  /**
   * setIntent is not called, so getIntent() still returns the launching intent. Only this new
   * intent's custom_request is handled here.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Logger.info(LOG_TAG, "onNewIntent receive!");
    handleCustomRequest(intent);
  }

  /**
   * Returns false when no account is available. In that case the presenter either loads the saved
   * login, which later calls showAccount, or the user is logged out. An intent extra replaces any
   * account already held.
   */
  @SuppressLint("deprecation")
  private boolean loadAccountFromIntent() {
    Intent intent = getIntent();
    try {
      AccountInfo account =
          intent.getParcelableExtra("request_key_account_info");
      if (account != null) {
        accountInfo = account;
      }
      // Reached when neither the intent nor an earlier call supplied an account.
      if (accountInfo == null) {
        if (presenter.hasSavedLogin()) {
          presenter.loadSavedAccount();
        } else {
          exitLogin(new EventBusMessage(WHAT_LOGOUT));
        }
        return false;
      }
      // The push binding happens once per application flag. The flag is cleared so showAccount
      // does not bind again.
      if (MailLauncherApplication.Companion.getNeedBindPush()) {
        PushManager.getInstance(getContext().getApplicationContext()).bindUid(account.getUserNumber());
        MailLauncherApplication.Companion.setNeedBindPush(false);
      }

      mTvUserAccount.setText(accountInfo.getUserNumber() + "@139.com");
      initFragments();
      // 根据当前账号发起请求获取用户信息
      presenter.loadUserInfo(accountInfo);
      // Queued instead of run inline, so this work runs after onCreate returns. The update check
      // and AR setup wait a further 100 ms.
      handler.sendEmptyMessage(MessageHandler.MSG_HANDLE_INTENT);
      handler.sendEmptyMessageDelayed(MessageHandler.MSG_CHECK_UPDATE, 100);
      handler.sendEmptyMessageDelayed(MessageHandler.MSG_INIT_AR, 100);
    } catch (Exception e) {
      e.printStackTrace();
      if (accountInfo == null) {
        exitLogin(new EventBusMessage(WHAT_LOGOUT));
        return false;
      }
    }
    return true;
  }

  /**
   * Gives the AR SDK singleton the user number and session. It asks whether AR is enabled, with
   * the answer coming back through notifyAr, and registers this activity to handle the SDK's UI
   * requests.
   */
  private void initArSdk() {
    ArSDKManager.getInstance().setPhone(accountInfo.getUserNumber());
    ArSDKManager.getInstance().setSession(accountInfo.getSid(), accountInfo.getRmkey());
    ArSDKManager.getInstance().checkArOpen(this, accountInfo.getUserNumber(), this);
    ArSDKManager.getInstance().setUIRequestHandle(this);
  }

  /**
   * Shows or hides the AR menu item and runs any deferred AR request. The camera permission is
   * requested first if it is missing, and the permission callback then starts AR.
   */
  @Override
  public void notifyAr(boolean showView, String message) {
    if (optionsMenu != null) {
      if (showView) {
        optionsMenu.findItem(R.id.ar).setVisible(true);
        if (arPending) {
          arPending = false;
          if (PermissionUtils.isRuntimePermissionRequired()
              && PermissionUtils.isPermissionDenied(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
          } else startArActivity();
        }
      } else {
        optionsMenu.findItem(R.id.ar).setVisible(false);
      }
    }
  }

  @Override
  public void toLogin() {
    exitLogin(new EventBusMessage(WHAT_LOGOUT));
  }

  /**
   * CLEAR_TOP with SINGLE_TOP brings this existing instance forward through onNewIntent instead of
   * stacking a new one. The mail tab is refreshed only when context is non-null, because
   * reloadMail checks getObj.
   */
  @Override
  public void toLookEmail(Context context) {
    Intent it = new Intent(this, MainActivity.class);
    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(it);
    EventBusMessage message = new EventBusMessage(WHAT_RELOAD_MAIL);
    message.setObj(context);
    reloadMail(message);
  }

  /**
   * Action 0 opens AR or defers it, action 1 opens a web page, and action 2 opens a mail. Action 2
   * is ignored until the main fragment has child fragments. For example, a uin "12345678" gives k
   * "5678", added to the readmail URL beside sid and mid. A bundle without custom_request does
   * nothing.
   */
  private void handleCustomRequest(Intent intent) {
    Bundle customRequest = intent.getBundleExtra("custom_request");
    if (customRequest != null) {
      int action = customRequest.getInt("request_action");
      if (action == 0) {
        openArOrDefer();
      } else if (action == 1) {
        openWebPage(customRequest);
      } else if (action == 2
          && mainFragment.getFragments().size() != 0) {
        String mid = customRequest.getString("request_key_mail_id");
        String uin = accountInfo.getUin();
        String k = uin.substring(uin.length() - 4);
        if (!TextUtils.isEmpty(mid)) {
          loadUrl(AppConfig.HTML5_BASE_URL + "html/readmail.html?sid=" + accountInfo.getSid() + "&mid=" + mid + "&k=" + k);
        }
      }
    }
  }

  /**
   * On devices that need runtime permissions, storage access is requested first when read access
   * is missing. The update check then resumes in onRequestPermissionsResult under
   * REQUEST_STORAGE_PERMISSION. Both read and write are requested, but only read is checked.
   */
  private void checkForUpdate() {
    if (PermissionUtils.isRuntimePermissionRequired()) {
      List<String> permissions = new ArrayList<>();
      if (PermissionUtils.isPermissionDenied(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
      if (permissions.size() > 0) {
        String[] array = new String[permissions.size()];
        permissions.toArray(array);
        PermissionUtils.requestPermissions(MainActivity.this, array, REQUEST_STORAGE_PERMISSION);
      } else {
        presenter.checkAppUpdate(this, updateAvailableListener, downloadListener);
      }
    } else {
      presenter.checkAppUpdate(this, updateAvailableListener, downloadListener);
    }
  }

  /**
   * 根据请求参数打开网页界面
   */
  @Override
  public void openWebPage(Bundle requestBundle) {

    // Copies the request keys into CustomWebActivity's extras. An absent key defaults to: title
    // bar hidden, page title not used, not for result, request code 0.
    String url = requestBundle.getString("request_key_url");
    String title = requestBundle.getString("request_key_title");
    boolean hideActionBar = requestBundle.getBoolean("request_key_hide_bar", true);
    boolean useWebTitle = requestBundle.getBoolean("request_key_use_web_title", false);

    String cookie = requestBundle.getString("request_key_cookie");

    Intent intent = new Intent(this, CustomWebActivity.class);
    intent.putExtra("Title", title);
    intent.putExtra("Url", url);
    intent.putExtra("HideTitleBar", hideActionBar);
    intent.putExtra("UseWebTitle", useWebTitle);
    intent.putExtra("Cookie", cookie);
    intent.putExtra("request_key_account_info", (Parcelable) accountInfo);

    // Every launch from this screen goes through startRequest as a bundle holding the intent under
    // "intent_intent", plus optional for-result flags.
    Bundle run_request = new Bundle();
    run_request.putParcelable("intent_intent", intent);
    run_request.putBoolean("intent_for_result", requestBundle.getBoolean("intent_for_result", false));
    run_request.putInt("intent_request_code", requestBundle.getInt("intent_request_code", 0));
    startRequest(run_request);
  }

  /**
   * Both overloads only delegate to the base class.
   */
  @Override
  public void startRequest(Bundle bundle) {
    super.startRequest(bundle);
  }

  @Override
  public void startRequest(Bundle bundle, int mRequestCode) {
    super.startRequest(bundle, mRequestCode);
  }

  /**
   * Starts AR at once only when the SDK has already made the AR item visible. Otherwise the
   * request waits for notifyAr.
   */
  private void openArOrDefer() {
    if (optionsMenu != null && optionsMenu.findItem(R.id.ar).isVisible()) {
      startArActivity();
    } else {
      arPending = true;
    }
  }

  /**
   * The bundle's extras are merged after the account, so a "request_key_account_info" inside the
   * bundle would replace this activity's account.
   */
  public void openSendMail(Bundle bundle) {
    Intent intent = new Intent(this, SendMailActivity.class);
    intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
    intent.putExtras(bundle);
    Bundle runRequest = new Bundle();
    runRequest.putParcelable("intent_intent", intent);
    startRequest(runRequest);
  }

  /**
   * Sends the URL to the mail tab's search, selects that tab and closes the side menu so the
   * result is in view.
   */
  public void loadUrl(String url) {
    mainFragment.searchMail(url);
    mainFragment.selectTab(MainFragment.TAB_MAIL);
    if (slidingMenu.isMenuShowing())
      slidingMenu.showContent();
  }

  /**
   * Event 重载邮箱界面
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void resetUrl(EventBusMessage message) {
    if (message.getWhat() == WHAT_RESET_URL) {
      mainFragment.reloadCurrentTab();
    }
  }

  /**
   * Event 重载邮箱界面
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void reloadMail(EventBusMessage message) {
    // The refresh happens only when the message carries a non-null object, such as the context
    // passed by toLookEmail.
    if (message.getWhat() == WHAT_RELOAD_MAIL) {
      if (message.getObj() != null) {
        mainFragment.refreshMailTab();
        mainFragment.selectTab(MainFragment.TAB_MAIL);
      }
    }
  }

  /**
   * Event 传过来一个key值 根据key值 查找相应的数据进行刷新
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void loadMail(EventBusMessage message) {
    if (message.getWhat() == WHAT_LOAD_MAIL) {
      // String.valueOf turns a null object into the text "null", which is then searched as given.
      mainFragment.searchMail(String.valueOf(message.getObj()));
      mainFragment.selectTab(MainFragment.TAB_MAIL);
      if (slidingMenu.isMenuShowing())
        slidingMenu.showContent();
    }
  }

  /**
   * Event 拨打电话
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void callPhone(EventBusMessage message) {
    // Only values containing "tel:" are dialled, for example "tel:5550100". A null object becomes
    // "null" and is ignored. Without the permission, the number waits in pendingCallNumber.
    if (message.getWhat() == WHAT_CALL_PHONE) {
      String mPhoneNumber = String.valueOf(message.getObj());
      if (!TextUtils.isEmpty(mPhoneNumber) && mPhoneNumber.contains("tel:")) {
        if (PermissionUtils.isRuntimePermissionRequired()
            && PermissionUtils.isPermissionDenied(this, Manifest.permission.CALL_PHONE)) {
          pendingCallNumber = mPhoneNumber;
          PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        } else {
          Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(mPhoneNumber));
          Bundle requestBundle = new Bundle();
          requestBundle.putParcelable("intent_intent", intent);
          startRequest(requestBundle);
        }
      }
    }
  }

  /**
   * event 显示或隐藏导航条
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void showOrHideNavigation(EventBusMessage message) {
    if (message.getWhat() == WHAT_SHOW_NAVIGATION) {
      mainFragment.showNavigation();
    } else if (message.getWhat() == WHAT_HIDE_NAVIGATION) {
      mainFragment.hideNavigation();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void goWebActivity(EventBusMessage message) {
    // The instanceof test also rules out null.
    if (message.getWhat() == WHAT_GO_WEB && message.getObj() != null && message.getObj() instanceof Bundle) {
      openWebPage((Bundle) message.getObj());
    }
  }

  /***
   * 由event总线触发,需注意触发线程
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void openOrCloseSideSlidingMenu(EventBusMessage message) {
    // Driven by events so other screens can open or close the menu. The menu's listeners then
    // animate the toolbar.
    if (message.getWhat() == WHAT_OPEN_SIDE_MENU) {
      slidingMenu.showMenu();
    } else if (message.getWhat() == WHAT_CLOSE_SIDE_MENU) {
      slidingMenu.showContent();
    }
  }

  /***
   * 由event总线触发,调起登录
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void exitLogin(EventBusMessage message) {
    // Sticky subscriber: a logout posted sticky while this screen is unregistered arrives at the
    // next onResume. It clears the session, stored login keys and WebView cookies. It passes the
    // launching intent's custom_request to the login screen so that request survives signing in
    // again. Removing the sticky event stops it from firing on a later registration.
    if (message.getWhat() == WHAT_LOGOUT) {
      AppSession.getInstance().clear();
      //QLB解除绑定push的关系
      if (accountInfo != null) {
        PushManager.getInstance(getApplicationContext()).unBindUid(accountInfo.getUserNumber());
      }
      Preferences.getInstance().remove("key_login_account_info");
      Preferences.getInstance().remove("key_md5_verify");
      Preferences.getInstance().remove("key_user_info");// 139账号的用户信息
      // 清除WebView的Cookie
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        CookieManager.getInstance().removeAllCookies(null);
      } else {
        CookieManager.getInstance().removeAllCookie();
      }
      openLoginActivity(getIntent().getBundleExtra("custom_request"));
      // 确保本Activity消亡
      org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(message);
      org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
  }

  /**
   * When an account is known, the login screen is asked to sign in again automatically with it.
   * NEW_TASK together with CLEAR_TASK starts login in a fresh task and removes this activity from
   * the back stack.
   */
  private void openLoginActivity(Bundle request) {
    Intent loginInt = new Intent(this, LoginActivity.class);
    loginInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    loginInt.putExtra("custom_request", request);
    if (accountInfo != null) {
      loginInt.putExtra("request_key_auto_login", true);
      loginInt.putExtra("request_key_account_info", (Parcelable) accountInfo);
    }
    loginInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    Bundle requestBundle = new Bundle();
    requestBundle.putParcelable("intent_intent", loginInt);
    MainActivity.this.startRequest(requestBundle);
  }

  /**
   * Does nothing until user info has loaded. The edited info comes back in onActivityResult under
   * REQUEST_USER_INFO.
   */
  private void openUserInfo() {
    if (userInfo != null) {
      Intent intent = new Intent(this, UserInfoActivity.class);
      intent.putExtra("request_key_user_info", userInfo);
      intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
      Bundle requestBundle = new Bundle();
      requestBundle.putParcelable("intent_intent", intent);
      requestBundle.putBoolean("intent_for_result", true);
      requestBundle.putInt("intent_request_code", REQUEST_USER_INFO);
      startRequest(requestBundle);
    }
  }

  /**
   * Sets up the side menu behind the content, with its shadow and offset. Its open, opened and
   * close listeners drive the toolbar animation and the folder reload.
   */
  private void initSlidingMenu() {
    slidingMenu = getSlidingMenu();
    slidingMenu.setMode(0);
    setBehindContentView(R.layout.frame_side);// 设置左菜单
    slidingMenu.setTouchModeBehind(0);
    slidingMenu.setTouchModeAbove(2);
    // 设置阴影
    slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_offset);
    slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
    // 设置偏移
    slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
    slidingMenu.setFadeEnabled(false);
    slidingMenu.setOnOpenListener(this);
    slidingMenu.setOnOpenedListener(this);
    slidingMenu.setOnCloseListener(this);
    setSlidingActionBarEnabled(false);

  }

  /**
   * Creates new fragment instances, each with its own presenter and an arguments bundle holding
   * the account. The main fragment is added to content_frame and the side fragment replaces
   * whatever is in side_frame. Presenters are set only on these instances, which is why onCreate
   * discards saved fragment state.
   */
  private void initFragments() {

    mainFragment = new MainFragment();
    mainFragment.setPresenter(new NavigationPresenter(mainFragment));
    Bundle accountInfo = new Bundle();
    accountInfo.putParcelable("request_key_account_info", this.accountInfo);
    mainFragment.setArguments(accountInfo);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    transaction.add(R.id.content_frame, mainFragment);
    transaction.commit();
    sideFragment = new SideFragment();
    sideFragment.setPresenter(new FolderPresenter(sideFragment));
    Bundle accountInfo2 = new Bundle();
    accountInfo2.putParcelable("request_key_account_info", this.accountInfo);
    sideFragment.setArguments(accountInfo2);
    getSupportFragmentManager().beginTransaction().replace(R.id.side_frame, sideFragment).commit();

  }

  /**
   * Layout and menu resources that the base activity inflates.
   */
  @Override
  protected int getLayout() {
    return R.layout.activity_main;
  }

  @Override
  protected int getMenuRes() {
    return R.menu.main_menu;
  }

  /**
   * The fragments get the back press first. Otherwise, a press at 10,000 ms shows the tip. A
   * second press at 11,500 ms (1,500 ms later) leaves the screen. A press at 12,500 ms (2,500 ms
   * later) shows the tip again and restarts the window.
   */
  @Override
  public void onBackPressed() {
    if (mainFragment.onBackPressed() || sideFragment.onBackPressed()) {

    } else {
      long now = System.currentTimeMillis();
      if (now - lastBackPressTime < BACK_EXIT_INTERVAL_MS) {
        super.onBackPressed();
      } else {
        lastBackPressTime = now;
        super.showMessage(getString(R.string.exit_app_tip));
      }
    }
  }

  /**
   * AR requests any missing camera and location permissions in one prompt; the result handler
   * looks only at the first result. Scan opens the scan SDK. Other items go to the base class.
   */
  @Override
  public boolean onOptionsItemSelected(@org.jetbrains.annotations.NotNull MenuItem item) {
    boolean handled;
    if (item.getItemId() == R.id.ar) {
      EventTracker.reportLoginEvent(getApplicationContext(), EventTracker.EVENT_AR_ENTRANCE, accountInfo.getUserNumber());// 埋点
      if (PermissionUtils.isRuntimePermissionRequired()) {
        List<String> permissions = new ArrayList<>();
        if (PermissionUtils.isPermissionDenied(this, Manifest.permission.CAMERA)) {
          permissions.add(Manifest.permission.CAMERA);
        }
        if (PermissionUtils.isPermissionDenied(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
          permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (PermissionUtils.isPermissionDenied(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
          permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissions.size() != 0) {
          String[] array = new String[permissions.size()];
          permissions.toArray(array);
          PermissionUtils.requestPermissions(this, array, REQUEST_CAMERA_PERMISSION);
          handled = true;
        } else {
          startArActivity();
          handled = true;
        }
      } else {
        startArActivity();
        handled = true;
      }
    } else if (item.getItemId() == R.id.scan) {
      EventTracker.reportLoginEvent(getApplicationContext(), EventTracker.EVENT_SCANNING, accountInfo.getUserNumber());
      startScan();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  private void startArActivity() {
    Intent arInt = new Intent(MainActivity.this, cn.garretix.samples.helloar.MainActivity.class);
    Bundle requestBundle = new Bundle();
    requestBundle.putParcelable("intent_intent", arInt);
    MainActivity.this.startRequest(requestBundle);
  }

  /**
   * This activity is both the parameter callback and the scan listener, so the SDK calls back into
   * getAppLoginState, getScanLoginParam and the methods that follow them.
   */
  private void startScan() {
    ScanManager scanManager = ScanManager.getInstance(this);
    scanManager.openScan(this, this, this);
  }

  @Override
  public boolean getAppLoginState() {
    return accountInfo != null;
  }

  /**
   * Masks the user number for display: "13812345678" becomes "138" + "****" + "5678". Login type 2
   * sends passid and uid. Every other type sends the presenter's access token.
   */
  @Override
  public ScanLoginParam getScanLoginParam() {
    String uName = accountInfo.getUserNumber();
    uName = uName.substring(0, 3) + "****" + uName.substring(7);
    if (accountInfo.getLoginType() == 2) {
      return ScanLoginParam.obtain(accountInfo.getPassid(),
          accountInfo.getUid(), uName);
    } else {
      return ScanLoginParam.obtain(presenter.getAccessToken(), uName);
    }
  }

  @Override
  public void onJumpLoginActivity() {
    //退出登陆
    exitLogin(new EventBusMessage(WHAT_LOGOUT));
  }

  @Override
  public void onScanError(String errorMsg) {
    // 什么都不需要做
  }

  /**
   * The presenter decides whether this screen consumes the scan result.
   */
  @Override
  public boolean onInterceptScanResult(String result) {
    return presenter.handleScanResult(result);
  }

  /**
   * On API 24 and above the connectivity receiver is registered at runtime, matched by the
   * unregister in onPause. EventBus registration is paired the same way. The direct updateNetWork
   * call sets the banner right away, without waiting for an event.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (android.os.Build.VERSION.SDK_INT >= 24) {
      if (networkReceiver == null) {
        networkReceiver = new NetWorkStateReceiver();
      }
      IntentFilter filter = new IntentFilter();
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      registerReceiver(networkReceiver, filter);
    }
    org.greenrobot.eventbus.EventBus.getDefault().register(this);
    updateNetWork(null);
  }

  /***
   * 由event总线触发
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void updateNetWork(NetWorkStateEvent event) {
    // The event itself is not read; the state comes from NetworkUtils, so calling with null is
    // valid.
    if (NetworkUtils.isNetworkConnected(this)) {
      mNetPrompt.setVisibility(View.GONE);
    } else {
      mNetPrompt.setVisibility(View.VISIBLE);
    }
    // the banner lies over the side menu too, below the bar: the folders start below both
    findViewById(R.id.side_frame).setPadding(0, mNetPrompt.getVisibility() == View.VISIBLE ? mNetPrompt.getLayoutParams().height : 0, 0, 0);
  }

  /**
   * Messages appear in a prompt dialog. onBackPressed calls super.showMessage, so the exit tip
   * skips this dialog.
   */
  @Override
  protected void showMessage(@org.jetbrains.annotations.NotNull String msg) {
    showPromptDialog(getResources().getString(R.string.prompt_prompt), msg);
  }

  /**
   * Removes any dialog already tagged "errorDialog" in the same transaction, so a new prompt
   * replaces the old one.
   */
  @Override
  public void showPromptDialog(String title, String message) {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    Fragment prev = getSupportFragmentManager().findFragmentByTag("errorDialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ConfirmDialogFragment dialog = new ConfirmDialogFragment();
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.show(ft, "errorDialog");
  }

  @Override
  public AccountInfo getAccountInfo() {
    return accountInfo;
  }

  /**
   * Posted sticky so screens that register later still receive the latest user info.
   */
  @Override
  public void showUser(UserInfo info) {
    userInfo = info;
    loadUserHeader();
    // Event通知其他界面 用户信息变更 更新昵称
    EventBusMessage eventBusMessage = new EventBusMessage(WHAT_USER_INFO_UPDATED);
    eventBusMessage.setObj(info);
    org.greenrobot.eventbus.EventBus.getDefault().postSticky(eventBusMessage);
  }

  /**
   * Called by the presenter after a saved account loads. It repeats the setup in
   * loadAccountFromIntent but queues its messages with no delay, and also calls initArSdk
   * directly.
   */
  @Override
  public void showAccount(AccountInfo info) {
    if (MailLauncherApplication.Companion.getNeedBindPush()) {
      PushManager.getInstance(getContext().getApplicationContext()).bindUid(info.getUserNumber());
      MailLauncherApplication.Companion.setNeedBindPush(false);
    }
    accountInfo = info;
    mTvUserAccount.setText(accountInfo.getUserNumber() + "@139.com");
    applySkin();
    initFragments();
    initArSdk();
    // 根据当前账号发起请求获取用户信息
    presenter.loadUserInfo(info);
    handler.sendEmptyMessage(MessageHandler.MSG_CHECK_UPDATE);
    handler.sendEmptyMessage(MessageHandler.MSG_INIT_AR);
    handler.sendEmptyMessage(MessageHandler.MSG_HANDLE_INTENT);
  }

  @Override
  public void logout() {
    exitLogin(new EventBusMessage(WHAT_LOGOUT));
  }

  /**
   * Replaces the account text with the email and loads a circle-cropped avatar, with the launcher
   * icon as placeholder. Requires userInfo to be non-null.
   */
  private void loadUserHeader() {
    if (!isFinishing()) {
      mTvUserAccount.setText(userInfo.getEmail());
      com.bumptech.glide.Glide.with(this)
          .load(Uri.parse(userInfo.getHeaderUrl()))
          .transform(new CircleCrop(this))
          .crossFade()
          .placeholder(R.mipmap.ic_launcher)
          .into(mIvUserHeader);
    } else {
      try {
        com.bumptech.glide.Glide.with(MailLauncherApplication.Companion.getGlobalContext()).load(Uri.parse(userInfo.getHeaderUrl()));
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Called from the presenter's constructor in onCreate, before any use of presenter.
   */
  @Override
  public void setPresenter(@org.jetbrains.annotations.NotNull MainPresenter2 presenter) {
    this.presenter = presenter;
  }

  @org.jetbrains.annotations.NotNull
  @Override
  public Context getContext() {
    return this;
  }

  /**
   * Opening the menu shows the toolbar. Once the menu is fully open the folders reload. Closing
   * hides the toolbar again.
   */
  @Override
  public void onOpen() {
    animateActionBarIn();
  }

  @Override
  public void onOpened() {
    sideFragment.reloadFolders();
  }

  @Override
  public void onClose() {
    animateActionBarOut();
  }

  /**
   * Mirrors onResume, so events and connectivity broadcasts reach this screen only while it is in
   * the foreground.
   */
  @Override
  protected void onPause() {
    super.onPause();
    if (android.os.Build.VERSION.SDK_INT >= 24 && networkReceiver != null) {
      unregisterReceiver(networkReceiver);
    }
    org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
  }

  /**
   * A call goes ahead only when its permission is granted; on denial the number stays until the
   * next call request overwrites it. Storage passes when every entry is granted or is the write
   * permission: [read granted, write denied] continues, [read denied] stops. A camera grant in the
   * first result starts AR.
   */
  @SuppressLint("MissingPermission")
  @Override
  public void onRequestPermissionsResult(final int requestCode, @android.support.annotation.NonNull String[] permissions,
      @android.support.annotation.NonNull int[] grantResults) {
    if (requestCode == REQUEST_CALL_PERMISSION) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(pendingCallNumber));
        Bundle requestBundle = new Bundle();
        requestBundle.putParcelable("intent_intent", intent);
        startRequest(requestBundle);
        pendingCallNumber = "";
      }
    } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
      boolean OK = true;
      for (int i = 0; i < permissions.length; i++) {
        if ((grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED)
            || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
          continue;
        }
        OK = false;
        break;
      }
      if (OK) {
        presenter.checkAppUpdate(MainActivity.this, updateAvailableListener, downloadListener);
      }
    } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        EventTracker.reportLoginEvent(getApplicationContext(), EventTracker.EVENT_SCANNING, accountInfo.getUserNumber());//扫描埋点
        startArActivity();
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * User info that comes back is shown at once. Otherwise a URL pointing to the user center
   * triggers a reload. Send-mail results reopen the composer with the returned extras. Every other
   * result goes to the side fragment while the menu is showing, or to the main fragment otherwise.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    //处理UserInfoActivity的返回数据
    if (requestCode == REQUEST_USER_INFO) {
      if (resultCode == RESULT_OK) {
        UserInfo info = data.getParcelableExtra("request_key_user_info");
        String url = data.getStringExtra("request_key_url");
        if (info != null) {
          showUser(info);
        } else if (!TextUtils.isEmpty(url) && url.contains("/html/usercenter.html")) {
          // 根据当前账号发起请求获取用户信息
          presenter.loadUserInfo(accountInfo);
        }

      }
    } else if (requestCode == REQUEST_SEND_MAIL) {
      if (resultCode == RESULT_OK) {
        openSendMail(data.getExtras());
      }
    } else {
      if (slidingMenu.isMenuShowing()) {
        sideFragment.onActivityResult(requestCode, resultCode, data);
      } else {
        mainFragment.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  /**
   * Dismisses both dialogs so neither window outlives the activity, then lets the presenter
   * unsubscribe before the base teardown.
   */
  @Override
  protected void onDestroy() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    if (updateDialog != null) {
      updateDialog.dismiss();
      updateDialog = null;
    }
    presenter.unsubscribe();
    super.onDestroy();
  }

  /**
   * The offline banner opens system settings in a new task. The avatar and the account text both
   * open the user info screen.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.net_prompt:
        final Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle requestBundle = new Bundle();
        requestBundle.putParcelable("intent_intent", intent);
        startRequest(requestBundle);
        break;
      case R.id.text_user_account:
      case R.id.img_user_header:
        openUserInfo();
        break;
      default:
        break;
    }
  }

  /**
   * Turns the startup steps queued from loadAccountFromIntent and showAccount into calls on the
   * main thread, one step for each message code.
   */
  private class MessageHandler extends Handler {

    public static final int MSG_CHECK_UPDATE = 0;
    public static final int MSG_HANDLE_INTENT = 1;
    public static final int MSG_INIT_AR = 2;

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_CHECK_UPDATE:
          checkForUpdate();
          break;
        case MSG_HANDLE_INTENT:
          handleCustomRequest(getIntent());
          break;
        case MSG_INIT_AR:
          initArSdk();
        default:
          break;
      }
    }
  }
}

/*
 * Shows the settings screen. Each row opens a settings web page, the feedback or about screen, the
 * share dialog, or an update check, and a switch stores the mail notification flag. onCreate runs
 * initData before initViews, because the views need the presenter and the account read from the
 * launching intent. Click handling builds page URLs from the account's sid plus the last four
 * characters of its uin, and hands every target Intent to letsGo inside a Bundle. The presenter
 * reports back through the PromptView methods; it is subscribed at the end of initViews and
 * unsubscribed in onDestroy.
 */
package mail139.launcher.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.socialize.UMShareAPI;

import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.presenter.UpdatePresenter;
import mail139.launcher.utils.DimenUtils;
import mail139.launcher.utils.EventTracker;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.PromptView;
import mail139.launcher.ui.widgets.ShareDialog;

import org.jetbrains.annotations.NotNull;

/**
 * 设置界面入口
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,PromptView{
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.action_bar_title)
    protected TextView mTvTitle;
    @BindView(R.id.app_bar_layout)
    protected ViewGroup mBarLayout;
    @BindView(R.id.rlyt_modify_pwd)
    protected ViewGroup mRlChangePassword;
    @BindView(R.id.rl_norm_setting)
    protected ViewGroup mRlNormalSetting;
    @BindView(R.id.rl_meal_rule)
    protected ViewGroup mRlMealRule;
    @BindView(R.id.rl_receive_rule)
    protected ViewGroup mRlReceiceRule;
    @BindView(R.id.rl_mail_filter)
    protected ViewGroup mRlMailFilter;
    @BindView(R.id.rlyt_contact)
    protected ViewGroup mRlContactSetting;
    @BindView(R.id.rlyt_caiyun)
    protected ViewGroup mRlCaiyunSetting;
    @BindView(R.id.rlyt_subscribe)
    protected ViewGroup mRlSubscribeSetting;
    @BindView(R.id.rlyt_mail)
    protected ViewGroup mRlMail;
    @BindView(R.id.rlyt_check_update)
    protected ViewGroup mRlVersionUpdate;
    @BindView(R.id.img_new_version_icon)
    protected ImageView mIvUpdateDot;
    @BindView(R.id.rl_share_to_friend)
    protected ViewGroup mRlShare;
    @BindView(R.id.rlyt_feedback)
    protected ViewGroup mRlFeedback;
    @BindView(R.id.rlyt_about)
    protected ViewGroup mRlAbout;
    @BindView(R.id.sb_notification)
    protected SwitchButton mSwitchButton;
    /**
     * Read from the launching intent's "request_key_account_info" extra. onClick, the share dialog
     * and the forwarded intents all rely on it, so the screen expects that extra to be present.
     */
    private AccountInfo accountInfo;
    /**
     * Assigned only through setPresenter. initViews and onDestroy dereference it, so it must be
     * set before initViews runs.
     */
    private UpdatePresenter presenter;
    /**
     * Built once in initData for the current account. onDestroy dismisses it if it is still on
     * screen.
     */
    private ShareDialog shareDialog;

    @Override protected int getLayout() {
        return R.layout.activity_settings;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews: initViews calls presenter.subscribe(), and the share dialog
        // and click handlers need accountInfo.
        initData();
        initViews();
    }

    private void initViews() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.web_back_arrow);
        // The built-in title is cleared so that only the custom title TextView below shows the
        // screen name.
        actionBar.setTitle("");
        ((Toolbar.LayoutParams) mTvTitle.getLayoutParams()).rightMargin = DimenUtils.dip2px(this, 16.0F);
        // The title's right margin is set just above from DimenUtils.dip2px for 16 before the text
        // is assigned.
        mTvTitle.setText(R.string.title_settings);
        mRlChangePassword.setOnClickListener(this);
        mRlNormalSetting.setOnClickListener(this);
        mRlMealRule.setOnClickListener(this);
        mRlReceiceRule.setOnClickListener(this);
        mRlMailFilter.setOnClickListener(this);
        mRlContactSetting.setOnClickListener(this);
        mRlCaiyunSetting.setOnClickListener(this);
        mRlSubscribeSetting.setOnClickListener(this);
        mRlMail.setOnClickListener(this);
        mRlVersionUpdate.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mRlFeedback.setOnClickListener(this);
        mRlAbout.setOnClickListener(this);
        // The default is true, so notifications show as on until the user turns them off for the
        // first time.
        Boolean isNotifyOpen = Preferences.getInstance().getBoolean("key_mail_notify", true);
        mSwitchButton.setChecked(isNotifyOpen);
        // The listener is attached after setChecked, so restoring the saved state does not write
        // the same value back through onCheckedChanged.
        mSwitchButton.setOnCheckedChangeListener(this);
        // Pairs with presenter.unsubscribe() in onDestroy.
        presenter.subscribe();
    }

    private void initData() {
        // the presenter registers itself through setPresenter
        new UpdatePresenter(this);
        // The result is null when the extra is missing; every later use of accountInfo assumes it
        // is not.
        accountInfo = getIntent().getParcelableExtra("request_key_account_info");
        shareDialog = new ShareDialog(this, accountInfo);
    }

    @Override protected int getMenuRes() {
        return 0;
    }

    /**
     * Returning true after the base call keeps the options menu shown, whatever the base class
     * built from getMenuRes.
     */
    @Override public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Persists each toggle at once under the same key and default that initViews reads, so the
        // switch state survives reopening the screen.
        Preferences.getInstance().putBoolean("key_mail_notify", b);
    }

    @Override public void onClick(View view) {
        // This runs for every click, including update, share, feedback and about. The uin must
        // therefore be non-null and at least four characters long, or substring throws.
        String uin = accountInfo.getUin();
        // Keeps the last four characters, e.g. uin "13800001234" gives k = "1234", which is
        // appended with the sid to each settings page URL.
        String k = uin.substring(uin.length() - 4);
        switch (view.getId()) {
            case R.id.rlyt_modify_pwd:
                String url = String.format("https://webmail.example/s?func=umc:rdirectTo&optype=10&_fv=66");
                // Only the change-password page passes true, so it is the only web page opened
                // with its title bar visible.
                openWebPage(url, getString(R.string.modify_password), true);
                break;
            case R.id.rl_norm_setting:
                url = String.format("https://html5.webmail.example/html/settings_mailmode.html?sid=%s&k=%s", accountInfo.getSid(), k);
                openWebPage(url, getString(R.string.norm_setting), false);
                break;
            case R.id.rl_meal_rule:
                url = String.format("https://vip.webmail.example/h5/index.html?sid=%s&k=%s", accountInfo.getSid(), k);
                openWebPage(url, getString(R.string.meal_rule), false);
                break;
            case R.id.rl_receive_rule:
                url = String.format("https://html5.webmail.example/html/settings_filter.html?sid=%s&k=%s", accountInfo.getSid(), k);
                openWebPage(url, getString(R.string.receive_rule), false);
                break;
            case R.id.rl_mail_filter:
                url = String.format("https://html5.webmail.example/html/settings_inform.html?sid=%s&k=%s", accountInfo.getSid(), k);
                openWebPage(url, getString(R.string.mail_filter_and_remind), false);
                break;
            case R.id.rlyt_contact:
                url = String.format("https://html5.webmail.example/html/settings_addr.html?sid=%s&k=%s", accountInfo.getSid(), k);
                openWebPage(url, getString(R.string.address_book_setup), false);
                break;
            case R.id.rlyt_caiyun:
                url = String.format("https://html5.webmail.example/html/settings_diskDev.html?sid=%s&k=%s", accountInfo.getSid(), k);
                openWebPage(url, getString(R.string.caiyun_setup), false);
                break;
            case R.id.rlyt_subscribe:
                url = String.format("https://html5.webmail.example/html/settings_sub.html?sid=%s&k=%s", accountInfo.getSid(), k);
                openWebPage(url, getString(R.string.subscribe_setup), false);
                break;
            case R.id.rlyt_mail:
                url = String.format("https://html5.webmail.example/html/settings_health.html?sid=%s&k=%s", accountInfo.getSid(), k);
                openWebPage(url, getString(R.string.health_mail), false);
                break;
            case R.id.rlyt_check_update:
                // Asks the presenter to check for updates; results come back through showUpdateDot
                // and showPrompt.
                presenter.checkUpdate(true);
                break;
            case R.id.rl_share_to_friend:
                // The recommendation event is reported with the user's number before the dialog
                // opens, so it is counted on every tap even if the dialog is already showing.
                EventTracker.reportLoginEvent(this, EventTracker.EVENT_RECOMMENDED, accountInfo.getUserNumber());
                showShareDialog();
                break;
            case R.id.rlyt_feedback:
                openFeedbackActivity();
                break;
            case R.id.rlyt_about:
                openAboutActivity();
                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        // Skips show() when the dialog is already visible, so repeated taps do not open it twice.
        if (!shareDialog.isShowing()) {
            shareDialog.show();

        }
    }

    private void openAboutActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        Bundle bundle = new Bundle();
        // The target Intent travels inside the Bundle under "intent_intent", the same key every
        // launcher in this class uses for letsGo.
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    private void openFeedbackActivity() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        // Forwards the current account so the feedback screen receives the same extra this
        // activity was started with.
        intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    private void openWebPage(String url, String title, boolean showTitle) {
        Intent intent = new Intent(this, CustomWebActivity.class);
        intent.putExtra("Url", url);
        // Inverts the flag: showTitle false becomes HideTitleBar true for CustomWebActivity.
        intent.putExtra("HideTitleBar", !showTitle);
        intent.putExtra("Title", title);
        // Every web page also receives the account under the same key this activity reads in
        // initData.
        intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    /**
     * The presenter's constructor hook. initViews requires this to have happened, which is why new
     * UpdatePresenter(this) is in initData.
     */
    @Override public void setPresenter(@NotNull UpdatePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Gives the presenter this activity as its Context.
     */
    @NotNull @Override public Context getContext() {
        return this;
    }

    @Override public void showUpdateDot(boolean visible) {
        if (visible) {
            mIvUpdateDot.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also removes the dot's space from the layout.
            mIvUpdateDot.setVisibility(View.GONE);
        }
    }

    @Override public void showPrompt(String title, String content) {
        // Only the content is shown; the title argument is ignored.
        super.showMessage(content);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share SDK so that share flows started from the
        // dialog can finish their callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so its window is not left
        // attached to a destroyed activity.
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        // Ends the subscription started in initViews before the base class tears the activity
        // down.
        presenter.unsubscribe();
        super.onDestroy();
    }
}

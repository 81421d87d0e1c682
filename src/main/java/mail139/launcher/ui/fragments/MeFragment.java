/*
 * Shows the signed-in user's name and avatar and opens the account's web tools, settings, download
 * manager and profile screens. The UserInfoPresenter must be set before onCreate, which reads the
 * cached user info from it, and the account comes from the arguments. The displayed user is
 * refreshed on every visibility change, and also when a sticky EventBus message with
 * USER_INFO_MESSAGE arrives between onResume and onPause. Each screen is launched by handing
 * letsGo a Bundle that wraps the Intent and, for results, a request code.
 */
package mail139.launcher.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.evledex.downloaderutils.ui.DownloadManagerActivity;

import com.bumptech.glide.Glide;

import mail139.launcher.AppConfig;
import mail139.launcher.R;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.bean.UserInfo;
import mail139.launcher.presenter.UserInfoPresenter;
import mail139.launcher.view.HomeView;
import mail139.launcher.ui.activitys.CustomWebActivity;
import mail139.launcher.ui.activitys.MainActivity;
import mail139.launcher.ui.activitys.SettingsActivity;
import mail139.launcher.ui.activitys.UserInfoActivity;
import mail139.launcher.ui.widgets.CircleCrop;
import mail139.launcher.utils.EventTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class MeFragment extends BaseFragment implements View.OnClickListener, HomeView {

    /**
     * The only message code that updateUserInfo acts on, and messages with other codes are not
     * removed from the sticky events.
     */
    public static final int USER_INFO_MESSAGE = 1010;
    private UserInfoPresenter presenter;
    /**
     * May be null until the presenter or an event supplies it, and while it is null the header is
     * not refreshed and the profile screen cannot be opened.
     */
    private UserInfo userInfo;
    private AccountInfo accountInfo;
    @BindView(R.id.img_user_icon)
    protected ImageView mIvUserHeader;
    @BindView(R.id.text_user_account)
    protected TextView mTvUserAccount;
    @BindView(R.id.rlyt_sent_msg)
    protected ViewGroup mVgSendSms;
    @BindView(R.id.rlyt_post_office)
    protected ViewGroup mVgPostOffice;
    @BindView(R.id.rlyt_caiyun)
    protected ViewGroup mVgCaiyun;
    @BindView(R.id.rlyt_setting)
    protected ViewGroup mVgSetting;
    @BindView(R.id.rlyt_download_manager)
    protected ViewGroup mVgDownloadManager;

    @Override
    public void setPresenter(@NotNull UserInfoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws a NullPointerException if setPresenter has not been called before the fragment is
        // created.
        userInfo = presenter.getUserInfo();
        accountInfo = getArguments().getParcelable("request_key_account_info");
    }

    @Override
    protected void initView(@NotNull View view) {
        // Initial text built from the account, which refreshUserInfoView replaces once user info
        // is known.
        mTvUserAccount.setText(accountInfo.getAccount() + "@139.com");
        mIvUserHeader.setOnClickListener(this);
        mTvUserAccount.setOnClickListener(this);
        mVgCaiyun.setOnClickListener(this);
        mVgPostOffice.setOnClickListener(this);
        mVgSendSms.setOnClickListener(this);
        mVgSetting.setOnClickListener(this);
        mVgDownloadManager.setOnClickListener(this);
        presenter.subscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here delivers any pending sticky user-info message at once, and because
        // onPause unregisters, messages posted while paused wait as sticky events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        // Both arguments are ignored, so the view is refreshed on every change, including when the
        // page is hidden.
        refreshUserInfoView();
    }

    private void refreshUserInfoView() {
        if (userInfo != null) {
            // The display order is email, then user name, then the bare account, so an empty email
            // with a user name set shows the user name.
            if (!TextUtils.isEmpty(userInfo.getEmail())) {
                mTvUserAccount.setText(userInfo.getEmail());
            } else if(!TextUtils.isEmpty(userInfo.getUserName())){
                mTvUserAccount.setText(userInfo.getUserName());
            }else{
                mTvUserAccount.setText(accountInfo.getAccount());
            }
            // The avatar load is skipped once the fragment is detached, and the image is cropped
            // to a circle with the launcher icon shown until it loads.
            if (!isDetached()) {
                Glide.with(this)
                        .load(Uri.parse(userInfo.getHeaderUrl()))
                        .crossFade()
                        .transform(new CircleCrop(getContext()))
                        .placeholder(R.mipmap.ic_launcher)
                        .into(mIvUserHeader);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateUserInfo(EventBusMessage message){
        if(message.getWhat() == USER_INFO_MESSAGE){
            if(message.getObj() != null && message.getObj() instanceof UserInfo){
                userInfo = (UserInfo) message.getObj();
                refreshUserInfoView();
            }
            // Removed whether or not the payload was a UserInfo, so the same message is not
            // delivered again on the next resume.
            EventBus.getDefault().removeStickyEvent(message);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_me;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_icon:
            case R.id.text_user_account:
                openUserInfo();
                break;
            case R.id.rlyt_sent_msg: {
                String id = accountInfo.getUin();
                // k is the last four characters of the uin, so uin 1234567 gives 4567, and a uin
                // shorter than four characters throws StringIndexOutOfBoundsException.
                String k = id.substring(id.length() - 4);
                String url = AppConfig.HTML5_BASE_URL + "html/sms.html?sid="+accountInfo.getSid()+"&k="+k;
                // Each entry reports its own event code to EventTracker before its screen opens.
                EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_MESSAGE, accountInfo.getUserNumber());
                openCustomWeb(url);
                break;
            }
            case R.id.rlyt_post_office: {
                String id = accountInfo.getUin();
                String k = id.substring(id.length() - 4);
                String url = AppConfig.HTML5_BASE_URL + "html/mpost_v2/index.html?sid="+accountInfo.getSid()+"&k="+k;
                EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_POST_OFFICE, accountInfo.getUserNumber());
                openCustomWeb(url);
                break;
            }
            case R.id.rlyt_caiyun: {
                String id = accountInfo.getUin();
                String k = id.substring(id.length() - 4);
                String url = AppConfig.HTML5_BASE_URL + "html/netdisk.html?sid="+accountInfo.getSid()+"&k="+k;
                EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_CLOUDS, accountInfo.getUserNumber());
                openCustomWeb(url);
                break;
            }
            case R.id.rlyt_setting:
                EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_SETUP, accountInfo.getUserNumber());
                openSettings();
                break;
            case R.id.rlyt_download_manager: {
                EventTracker.reportLoginEvent(getContext(), EventTracker.EVENT_DOWNLOAD, accountInfo.getUserNumber());
                openDownloadManager();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Every screen here is started through letsGo, with the Intent wrapped in a Bundle. This
     * screen is not started for a result.
     */
    private void openDownloadManager() {
        Intent intent = new Intent(getActivity(), DownloadManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    /**
     * Started for a result under MainActivity.REQUEST_SETTINGS, carrying the account.
     */
    private void openSettings(){
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        bundle.putBoolean("intent_for_result", true);
        bundle.putInt("intent_request_code", MainActivity.REQUEST_SETTINGS);
        letsGo(bundle);
    }

    private void openUserInfo() {
        // Does nothing until user info is available, and the result comes back under
        // REQUEST_USER_INFO.
        if (userInfo != null) {
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("request_key_user_info", userInfo);
            intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
            Bundle bundle = new Bundle();
            bundle.putParcelable("intent_intent", intent);
            bundle.putBoolean("intent_for_result", true);
            bundle.putInt("intent_request_code", MainActivity.REQUEST_USER_INFO);
            letsGo(bundle);
        }
    }

    /**
     * Not started for a result, and the page address travels in the Url extra.
     */
    private void openCustomWeb(String url) {
        Intent intent = new Intent(getActivity(), CustomWebActivity.class);
        intent.putExtra("request_key_account_info", (Parcelable) accountInfo);
        intent.putExtra("Url", url);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent_intent", intent);
        letsGo(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each resume registers exactly once.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Ends the presenter subscription begun in initView.
        presenter.unsubscribe();
        super.onDestroyView();
    }
}

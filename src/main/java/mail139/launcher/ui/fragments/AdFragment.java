/*
 * Shows a splash ad with a three-second countdown, then leaves by posting a sticky EventBus
 * message. initView starts the countdown and subscribes the presenter, which supplies the ad
 * through showAd. The countdown ending, a tap on the timer or the ad, or an ad without an image
 * each end in postJumpEvent, after clearing pending timer messages so only one jump is posted. The
 * saved account is decrypted up front so ad taps can be reported against it.
 */
package mail139.launcher.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import cn.evledex.crypto.CryptoUtils;

import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AdInfo;
import mail139.launcher.bean.EventBusMessage;
import mail139.launcher.presenter.MainPresenter;
import mail139.launcher.utils.EventTracker;
import mail139.launcher.utils.InputValidator;
import mail139.launcher.utils.Preferences;
import mail139.launcher.view.AdView;

import org.jetbrains.annotations.NotNull;
import org.greenrobot.eventbus.EventBus;

public class AdFragment extends BaseFragment implements View.OnClickListener,
    AdView {

  @BindView(R.id.img_ad)
  protected ImageView mIvAd;
  @BindView(R.id.text_timer)
  protected TextView mTvTimer;

  private MainPresenter presenter;
  private String linkUrl = "";
  /**
   * Link value meaning "open the AR screen" rather than a web page; matched case-insensitively
   * against linkUrl.
   */
  private static final String FROM_NATIVE_TO_AR = "fromTheNativeToAR";
  private String decryptedAccount;

  @Override
  protected int getLayoutRes() {
    return R.layout.fragment_ad;
  }

  @Override
  protected int getMenuRes() {
    return 0;
  }

  private Handler timerHandler;
  private static final int TIMER_WHAT = 0;

  /**
   * Posts the first tick with arg1 = 3; TimerHandler then shows 3, 2, 1, 0 one second apart and
   * jumps right after showing 0, about three seconds in.
   */
  private void startCountdown() {
    // The new instance is not kept here; the presenter field is assigned only in setPresenter, and
    // initView calls subscribe on it right after this method returns.
    new MainPresenter(this);
    timerHandler = new TimerHandler();
    Message msg = timerHandler.obtainMessage(TIMER_WHAT, 3, -1);
    timerHandler.sendMessage(msg);
    decryptSavedAccount();
  }

  /**
   * decrypt Account from preferences
   */
  private void decryptSavedAccount() {
    try{
      String saveAccount = Preferences.getInstance()
          .getString("key_save_account");
      String privateKey = Preferences.getInstance()
          .getString("key_private_for_show");
      // Both the encrypted account and its key are base64 strings in preferences; if either is
      // missing, or decoding or decryption throws, decryptedAccount becomes an empty string, so
      // the click report never gets null.
      if (!TextUtils.isEmpty(saveAccount) && !TextUtils.isEmpty(
          privateKey)) {
        byte[] key = CryptoUtils.parseKey(CryptoUtils.base64Decode(privateKey));
        byte[] value = CryptoUtils.decrypt(CryptoUtils.base64Decode(saveAccount),
            key, false);
        String sAccount = new String(value);
        decryptedAccount = sAccount;
      }else{
        decryptedAccount="";
      }
    }catch (Exception e){
      decryptedAccount="";
    }
  }

  @Override
  protected void initView(@NotNull View rootView) {
    startCountdown();
    // Kept unclickable until showAd has loaded an image.
    mIvAd.setEnabled(false);
    mIvAd.setOnClickListener(this);
    mTvTimer.setOnClickListener(this);
    presenter.subscribe();
  }

  @Override
  public void setPresenter(@NotNull MainPresenter presenter) {
    this.presenter = presenter;
  }

  @NotNull
  @Override
  public Context getContext() {
    return getActivity();
  }

  @Override
  public void onDestroyView() {
    if (presenter != null) {
      presenter.unsubscribe();
    }
    // Drops the pending tick so the handler neither updates a destroyed view nor posts a jump
    // after the fragment is gone.
    timerHandler.removeMessages(TIMER_WHAT);
    super.onDestroyView();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.img_ad:
        EventTracker.reportLoginEvent(getContext(),EventTracker.EVENT_AD,decryptedAccount);
        timerHandler.removeMessages(TIMER_WHAT);
        if (FROM_NATIVE_TO_AR.equalsIgnoreCase(linkUrl)) {
          jumpToAr();
        } else if (InputValidator.isValidUrl(linkUrl)) {
          jumpToUrl();
        } else {
          postJumpEvent(null);
        }
        break;
      case R.id.text_timer:
        timerHandler.removeMessages(TIMER_WHAT);
        postJumpEvent(null);
        break;
    }
  }

  private void postJumpEvent(Bundle args) {
    EventBusMessage message = new EventBusMessage(-1);
    // what 12 leads to login when no login is saved, 13 to the main screen otherwise; args carry
    // the optional AR or URL request. Posted sticky, so a subscriber registered after this call
    // still receives it.
    if (!presenter.hasSavedLogin()) {
      // jump to login
      message.setWhat(12);
    } else {
      //jump to main
      message.setWhat(13);
    }
    message.setObj(args);
    EventBus.getDefault().postSticky(message);
  }

  private void jumpToAr() {
    Bundle args = new Bundle();
    // request_action 0 asks for the AR screen; jumpToUrl uses 1 and adds the URL.
    args.putInt("request_action", 0);
    timerHandler.removeMessages(TIMER_WHAT);
    postJumpEvent(args);
  }

  private void jumpToUrl() {
    Bundle args = new Bundle();
    args.putInt("request_action", 1);
    args.putString("request_key_url", linkUrl);
    timerHandler.removeMessages(TIMER_WHAT);
    postJumpEvent(args);
  }

  @Override
  public void showMessage(String message) {
    super.showMessage(message);
  }

  @Override
  public void showAd(AdInfo info) {
    linkUrl = info.getLinkUrl();
    // An ad without an image is skipped at once, going straight to the jump.
    if (!TextUtils.isEmpty(info.getImgUrl())) {
      if(!isDetached()) {
        Glide.with(this).load(Uri.parse(info.getImgUrl())).crossFade().placeholder(R.drawable.mail_ad).into(mIvAd);
        mIvAd.setEnabled(true);
      }else{
        try{
          Glide.with(MailLauncherApplication.Companion.getGlobalContext()).load(Uri.parse(info.getImgUrl()));
        }catch (Exception e){
        }
      }
    } else {
      timerHandler.removeMessages(TIMER_WHAT);
      postJumpEvent(null);
    }
  }

  private class TimerHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case TIMER_WHAT:
          int i = msg.arg1;
          mTvTimer.setText(
              getString(R.string.timer_text, i));
          // Stops rescheduling once i - 1 would be negative, so the tick showing 0 posts the jump
          // instead.
          if (i - 1 >= 0) {
            sendMessageDelayed(obtainMessage(TIMER_WHAT, i - 1, -1), 1000);
          } else {
            postJumpEvent(null);
          }
          break;
      }
    }
  }
}

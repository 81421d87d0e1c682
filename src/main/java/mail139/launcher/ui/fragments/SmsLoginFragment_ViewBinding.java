/*
 * Connects SmsLoginFragment's ten bound view fields to views in an inflated layout and later
 * releases them. The constructor looks up each view by id, checking it against the field's type,
 * and stores it in the fragment. unbind clears the same ten fields and forgets the target.
 */
package mail139.launcher.ui.fragments;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

public class SmsLoginFragment_ViewBinding implements Unbinder {
  private SmsLoginFragment target;

  /**
   * Must run on the UI thread, as the annotation states. Each description string names the field
   * in the error Utils reports when a view is missing or has another type.
   */
  @UiThread
  public SmsLoginFragment_ViewBinding(SmsLoginFragment target, View source) {
    this.target = target;

    target.mBtLogin = Utils.findRequiredViewAsType(source, R.id.btn_sms_login, "field 'mBtLogin'", Button.class);
    target.mTvLoginCancel = Utils.findRequiredViewAsType(source, R.id.text_login_cancle, "field 'mTvLoginCancel'", TextView.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone_number, "field 'mEtPhone'", EditText.class);
    target.mEtSmsCode = Utils.findRequiredViewAsType(source, R.id.edit_sms_code, "field 'mEtSmsCode'", EditText.class);
    target.mTvGetSmsCode = Utils.findRequiredViewAsType(source, R.id.text_get_sms_code, "field 'mTvGetSmsCode'", TextView.class);
    target.mIvSmsCodeClear = Utils.findRequiredViewAsType(source, R.id.img_sms_code_clear, "field 'mIvSmsCodeClear'", ImageView.class);
    target.mIvPhoneClear = Utils.findRequiredViewAsType(source, R.id.img_phone_number_clear, "field 'mIvPhoneClear'", ImageView.class);
    target.mVgVerify = Utils.findRequiredViewAsType(source, R.id.rl_verifycode, "field 'mVgVerify'", ViewGroup.class);
    target.mIvVerifyPic = Utils.findRequiredViewAsType(source, R.id.img_valifycodepic, "field 'mIvVerifyPic'", ImageView.class);
    target.mTvVerify = Utils.findRequiredViewAsType(source, R.id.txt_refresh_valifycodepic, "field 'mTvVerify'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    SmsLoginFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here with
    // IllegalStateException instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtLogin = null;
    target.mTvLoginCancel = null;
    target.mEtPhone = null;
    target.mEtSmsCode = null;
    target.mTvGetSmsCode = null;
    target.mIvSmsCodeClear = null;
    target.mIvPhoneClear = null;
    target.mVgVerify = null;
    target.mIvVerifyPic = null;
    target.mTvVerify = null;
  }
}

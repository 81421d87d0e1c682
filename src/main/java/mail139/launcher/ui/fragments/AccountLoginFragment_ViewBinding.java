/*
 * Assigns each of AccountLoginFragment's sixteen protected view fields from the inflated layout by
 * id, in the pattern of a ButterKnife generated binder. unbind sets them all back to null. The
 * fields must be declared non-private for these direct assignments to work.
 */
package mail139.launcher.ui.fragments;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;
import mail139.launcher.ui.widgets.VerifyPicImageView;

public class AccountLoginFragment_ViewBinding implements Unbinder {
  private AccountLoginFragment target;

  /**
   * findRequiredViewAsType throws when a view with the id is missing or has the wrong type. The
   * quoted field name appears in that error message.
   */
  @UiThread
  public AccountLoginFragment_ViewBinding(AccountLoginFragment target, View source) {
    this.target = target;

    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.edt_account, "field 'mEtAccount'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'mEtPassword'", EditText.class);
    target.mCbSeePassword = Utils.findRequiredViewAsType(source, R.id.cb_seepassword, "field 'mCbSeePassword'", CheckBox.class);
    target.mBtLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mBtLogin'", Button.class);
    target.mBtSmsLogin = Utils.findRequiredViewAsType(source, R.id.btn_sms_login_type, "field 'mBtSmsLogin'", Button.class);
    target.mBtUmcLogin = Utils.findRequiredViewAsType(source, R.id.btn_umc_auto_login, "field 'mBtUmcLogin'", Button.class);
    target.mIvClearPassword = Utils.findRequiredViewAsType(source, R.id.img_password_clear, "field 'mIvClearPassword'", ImageView.class);
    target.mIvClearAccount = Utils.findRequiredViewAsType(source, R.id.img_account_clear, "field 'mIvClearAccount'", ImageView.class);
    target.mCbSavePassword = Utils.findRequiredViewAsType(source, R.id.cb_savepassword, "field 'mCbSavePassword'", CheckBox.class);
    target.mTvForgetPassword = Utils.findRequiredViewAsType(source, R.id.txt_toforgetpasswordpage, "field 'mTvForgetPassword'", TextView.class);
    target.mTvRegist = Utils.findRequiredViewAsType(source, R.id.text_register, "field 'mTvRegist'", TextView.class);
    target.mVgVerify = Utils.findRequiredViewAsType(source, R.id.rl_verifycode, "field 'mVgVerify'", ViewGroup.class);
    target.mRlVerPic = Utils.findRequiredViewAsType(source, R.id.rl_ver_pic, "field 'mRlVerPic'", ViewGroup.class);
    target.mIvVerifyPic = Utils.findRequiredViewAsType(source, R.id.img_valifycodepic, "field 'mIvVerifyPic'", VerifyPicImageView.class);
    target.mTvVerify = Utils.findRequiredViewAsType(source, R.id.txt_refresh_valifycodepic, "field 'mTvVerify'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.text_version, "field 'mTvVersion'", TextView.class);
  }

  /**
   * A second call throws, because target is cleared on the first call. Nulling the fields drops
   * the fragment's references to the released view tree.
   */
  @Override
  @CallSuper
  public void unbind() {
    AccountLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtAccount = null;
    target.mEtPassword = null;
    target.mCbSeePassword = null;
    target.mBtLogin = null;
    target.mBtSmsLogin = null;
    target.mBtUmcLogin = null;
    target.mIvClearPassword = null;
    target.mIvClearAccount = null;
    target.mCbSavePassword = null;
    target.mTvForgetPassword = null;
    target.mTvRegist = null;
    target.mVgVerify = null;
    target.mRlVerPic = null;
    target.mIvVerifyPic = null;
    target.mTvVerify = null;
    target.mTvVersion = null;
  }
}

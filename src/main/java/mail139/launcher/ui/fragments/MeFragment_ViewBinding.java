/*
 * Looks up MeFragment's avatar, account text and five entry rows in the given view by id and
 * assigns them to the fragment's fields. A lookup fails if its view is missing or of the wrong
 * type. unbind clears the same seven fields and drops the target, so a second call throws
 * IllegalStateException.
 */
package mail139.launcher.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

public class MeFragment_ViewBinding implements Unbinder {
  private MeFragment target;

  @UiThread
  public MeFragment_ViewBinding(MeFragment target, View source) {
    this.target = target;

    // Each lookup passes the name of its field, so a failure message says which field could not be
    // bound.
    target.mIvUserHeader = Utils.findRequiredViewAsType(source, R.id.img_user_icon, "field 'mIvUserHeader'", ImageView.class);
    target.mTvUserAccount = Utils.findRequiredViewAsType(source, R.id.text_user_account, "field 'mTvUserAccount'", TextView.class);
    target.mVgSendSms = Utils.findRequiredViewAsType(source, R.id.rlyt_sent_msg, "field 'mVgSendSms'", ViewGroup.class);
    target.mVgPostOffice = Utils.findRequiredViewAsType(source, R.id.rlyt_post_office, "field 'mVgPostOffice'", ViewGroup.class);
    target.mVgCaiyun = Utils.findRequiredViewAsType(source, R.id.rlyt_caiyun, "field 'mVgCaiyun'", ViewGroup.class);
    target.mVgSetting = Utils.findRequiredViewAsType(source, R.id.rlyt_setting, "field 'mVgSetting'", ViewGroup.class);
    target.mVgDownloadManager = Utils.findRequiredViewAsType(source, R.id.rlyt_download_manager, "field 'mVgDownloadManager'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields is what lets the null check above catch a repeated
    // unbind.
    this.target = null;

    target.mIvUserHeader = null;
    target.mTvUserAccount = null;
    target.mVgSendSms = null;
    target.mVgPostOffice = null;
    target.mVgCaiyun = null;
    target.mVgSetting = null;
    target.mVgDownloadManager = null;
  }
}

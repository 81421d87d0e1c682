package mail139.launcher.ui.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    // With only the activity given, the root is its window's decor view, so each id is searched
    // across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'mTvTitle'", TextView.class);
    target.mBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mBarLayout'", ViewGroup.class);
    target.mVgHeader = Utils.findRequiredViewAsType(source, R.id.rlyt_user_photo, "field 'mVgHeader'", ViewGroup.class);
    target.mVgName = Utils.findRequiredViewAsType(source, R.id.rlyt_name, "field 'mVgName'", ViewGroup.class);
    target.mVgPhone = Utils.findRequiredViewAsType(source, R.id.rlyt_user_tel, "field 'mVgPhone'", ViewGroup.class);
    target.mVgExlogin = Utils.findRequiredViewAsType(source, R.id.rlyt_exit, "field 'mVgExlogin'", ViewGroup.class);
    target.mIvHeader = Utils.findRequiredViewAsType(source, R.id.img_user_icon, "field 'mIvHeader'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name_content, "field 'mTvName'", TextView.class);
    target.mTvPhone = Utils.findRequiredViewAsType(source, R.id.tv_user_tel_content, "field 'mTvPhone'", TextView.class);
    target.mTvLastLogin = Utils.findRequiredViewAsType(source, R.id.tv_last_login_content, "field 'mTvLastLogin'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    UserInfoActivity target = this.target;
    // Throws on a second unbind because the first one nulled target; afterwards every bound field
    // is null, so the views must not be used after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mTvTitle = null;
    target.mBarLayout = null;
    target.mVgHeader = null;
    target.mVgName = null;
    target.mVgPhone = null;
    target.mVgExlogin = null;
    target.mIvHeader = null;
    target.mTvName = null;
    target.mTvPhone = null;
    target.mTvLastLogin = null;
  }
}

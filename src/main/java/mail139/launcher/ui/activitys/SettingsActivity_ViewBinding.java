/*
 * ButterKnife binding for SettingsActivity: it finds each annotated view in the given root and
 * assigns it to the matching field, then clears all of them in unbind. The one-argument
 * constructor uses the activity's decor view as the root and delegates to the two-argument one,
 * where every lookup happens. unbind can run only once per instance, because it drops the target
 * reference before nulling the fields.
 */
package mail139.launcher.ui.activitys;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

import mail139.launcher.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses its null value to detect a second call.
   */
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Searches the whole window, so every bound id must exist somewhere in the activity's inflated
    // layout when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view is not of the given class.
    // The quoted field description names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'mTvTitle'", TextView.class);
    target.mBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mBarLayout'", ViewGroup.class);
    target.mRlChangePassword = Utils.findRequiredViewAsType(source, R.id.rlyt_modify_pwd, "field 'mRlChangePassword'", ViewGroup.class);
    target.mRlNormalSetting = Utils.findRequiredViewAsType(source, R.id.rl_norm_setting, "field 'mRlNormalSetting'", ViewGroup.class);
    target.mRlMealRule = Utils.findRequiredViewAsType(source, R.id.rl_meal_rule, "field 'mRlMealRule'", ViewGroup.class);
    target.mRlReceiceRule = Utils.findRequiredViewAsType(source, R.id.rl_receive_rule, "field 'mRlReceiceRule'", ViewGroup.class);
    target.mRlMailFilter = Utils.findRequiredViewAsType(source, R.id.rl_mail_filter, "field 'mRlMailFilter'", ViewGroup.class);
    target.mRlContactSetting = Utils.findRequiredViewAsType(source, R.id.rlyt_contact, "field 'mRlContactSetting'", ViewGroup.class);
    target.mRlCaiyunSetting = Utils.findRequiredViewAsType(source, R.id.rlyt_caiyun, "field 'mRlCaiyunSetting'", ViewGroup.class);
    target.mRlSubscribeSetting = Utils.findRequiredViewAsType(source, R.id.rlyt_subscribe, "field 'mRlSubscribeSetting'", ViewGroup.class);
    target.mRlMail = Utils.findRequiredViewAsType(source, R.id.rlyt_mail, "field 'mRlMail'", ViewGroup.class);
    target.mRlVersionUpdate = Utils.findRequiredViewAsType(source, R.id.rlyt_check_update, "field 'mRlVersionUpdate'", ViewGroup.class);
    target.mIvUpdateDot = Utils.findRequiredViewAsType(source, R.id.img_new_version_icon, "field 'mIvUpdateDot'", ImageView.class);
    target.mRlShare = Utils.findRequiredViewAsType(source, R.id.rl_share_to_friend, "field 'mRlShare'", ViewGroup.class);
    target.mRlFeedback = Utils.findRequiredViewAsType(source, R.id.rlyt_feedback, "field 'mRlFeedback'", ViewGroup.class);
    // The lookups cover all eighteen @BindView fields of SettingsActivity, each with the id and
    // type declared on that field.
    target.mRlAbout = Utils.findRequiredViewAsType(source, R.id.rlyt_about, "field 'mRlAbout'", ViewGroup.class);
    target.mSwitchButton = Utils.findRequiredViewAsType(source, R.id.sb_notification, "field 'mSwitchButton'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second call finds target already null and throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so the guard above trips on
    // any later call.
    this.target = null;

    // Nulling each field releases the activity's references to the view hierarchy. Any
    // SettingsActivity code that runs after unbind would see null views.
    target.toolbar = null;
    target.mTvTitle = null;
    target.mBarLayout = null;
    target.mRlChangePassword = null;
    target.mRlNormalSetting = null;
    target.mRlMealRule = null;
    target.mRlReceiceRule = null;
    target.mRlMailFilter = null;
    target.mRlContactSetting = null;
    target.mRlCaiyunSetting = null;
    target.mRlSubscribeSetting = null;
    target.mRlMail = null;
    target.mRlVersionUpdate = null;
    target.mIvUpdateDot = null;
    target.mRlShare = null;
    target.mRlFeedback = null;
    target.mRlAbout = null;
    target.mSwitchButton = null;
  }
}

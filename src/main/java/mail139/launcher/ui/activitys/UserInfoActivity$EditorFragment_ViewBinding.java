/*
 * Binds the editor fragment's one text field: the constructor finds the required edit_user_name
 * view under the given root and stores it as an EditText in mTvInput, and unbind clears it.
 */
package mail139.launcher.ui.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

public class UserInfoActivity$EditorFragment_ViewBinding implements Unbinder {
  private UserInfoActivity.EditorFragment target;

  @UiThread
  public UserInfoActivity$EditorFragment_ViewBinding(UserInfoActivity.EditorFragment target,
      View source) {
    this.target = target;

    target.mTvInput = Utils.findRequiredViewAsType(source, R.id.edit_user_name, "field 'mTvInput'", EditText.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    UserInfoActivity.EditorFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvInput = null;
  }
}

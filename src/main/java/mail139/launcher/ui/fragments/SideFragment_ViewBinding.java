/*
 * Connects SideFragment's four bound view fields to views in an inflated layout and later releases
 * them. The constructor finds each view by id, checks its type where one is given, and writes it
 * into the fragment. unbind clears those fields and the stored target.
 */
package mail139.launcher.ui.fragments;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

public class SideFragment_ViewBinding implements Unbinder {
  private SideFragment target;

  @UiThread
  public SideFragment_ViewBinding(SideFragment target, View source) {
    this.target = target;

    target.mSpaceView = Utils.findRequiredView(source, R.id.top_space, "field 'mSpaceView'");
    target.mFolderListView = Utils.findRequiredViewAsType(source, R.id.lv_folder, "field 'mFolderListView'", ListView.class);
    target.mFolderMore = Utils.findRequiredViewAsType(source, R.id.rlyt_manage, "field 'mFolderMore'", ViewGroup.class);
    target.mTvMore = Utils.findRequiredViewAsType(source, R.id.text_manage, "field 'mTvMore'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    SideFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of touching the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpaceView = null;
    target.mFolderListView = null;
    target.mFolderMore = null;
    target.mTvMore = null;
  }
}

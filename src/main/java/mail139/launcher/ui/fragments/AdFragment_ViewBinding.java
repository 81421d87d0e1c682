/*
 * Binds AdFragment's ad image and timer text to views found by id in the given root, and clears
 * them again on unbind.
 */
package mail139.launcher.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

public class AdFragment_ViewBinding implements Unbinder {
  private AdFragment target;

  @UiThread
  public AdFragment_ViewBinding(AdFragment target, View source) {
    this.target = target;

    // Required lookups: a missing or wrongly typed view fails here, naming the field.
    target.mIvAd = Utils.findRequiredViewAsType(source, R.id.img_ad, "field 'mIvAd'", ImageView.class);
    target.mTvTimer = Utils.findRequiredViewAsType(source, R.id.text_timer, "field 'mTvTimer'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAd = null;
    target.mTvTimer = null;
  }
}

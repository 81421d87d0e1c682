/*
 * Binds the web view, progress bar, load-error container and reload button of BaseWebFragment to
 * views found by id in the given root; unbind nulls those fields so the fragment no longer
 * references the released views.
 */
package mail139.launcher.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

public class BaseWebFragment_ViewBinding implements Unbinder {
  private BaseWebFragment target;

  @UiThread
  public BaseWebFragment_ViewBinding(BaseWebFragment target, View source) {
    this.target = target;

    // Each lookup is required, so the layout must contain all four ids with matching view types or
    // binding fails here.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mProgress'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.load_error_view, "field 'mErrorView'", ViewGroup.class);
    target.mBtnReload = Utils.findRequiredViewAsType(source, R.id.btn_web_load_error, "field 'mBtnReload'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseWebFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgress = null;
    target.mErrorView = null;
    target.mBtnReload = null;
  }
}

/*
 * Wires the views declared with @BindView in AboutActivity to the layout and releases them again.
 * The one-argument constructor roots the lookup at the window's decor view. The two-argument form
 * finds each required id and casts it into the matching field. unbind nulls those fields and may
 * be called only once per binding.
 */
package mail139.launcher.ui.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target) {
        // The decor view is the window's root, so every id in the activity layout can be found
        // under it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        // A missing id or a view of the wrong type fails here, and the error message names the
        // field.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'mTvTitle'", TextView.class);
        target.mBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mBarLayout'", ViewGroup.class);
        target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.text_version, "field 'mTvVersion'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.mTvTitle = null;
        target.mBarLayout = null;
        target.mTvVersion = null;
    }
}

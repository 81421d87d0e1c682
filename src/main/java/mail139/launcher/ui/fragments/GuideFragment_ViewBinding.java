/*
 * Butter Knife binding for GuideFragment. The constructor looks up the pager and the dot row in
 * the inflated view and writes them into the fragment's fields; unbind sets them back to null.
 * Each instance can be unbound once.
 */
package mail139.launcher.ui.fragments;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

public class GuideFragment_ViewBinding implements Unbinder {
    private GuideFragment target;

    @UiThread
    public GuideFragment_ViewBinding(GuideFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the ID is missing or the view has another type, and
        // names the field in its message.
        target.vp = Utils.findRequiredViewAsType(source, R.id.guide_viewpager, "field 'vp'", ViewPager.class);
        target.llPoint = Utils.findRequiredViewAsType(source, R.id.ll_point, "field 'llPoint'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GuideFragment target = this.target;
        // A second unbind call fails this check, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vp = null;
        target.llPoint = null;
    }
}

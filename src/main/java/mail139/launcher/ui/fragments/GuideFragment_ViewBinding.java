package mail139.launcher.ui.fragments;

import android.support.annotation.am;
import android.support.annotation.i;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.d;

import mail139.launcher.R;

public class GuideFragment_ViewBinding implements Unbinder {
    private GuideFragment target;

    @am
    public GuideFragment_ViewBinding(GuideFragment target, View source) {
        this.target = target;

        target.vp = d.b(source, R.id.guide_viewpager, "field 'vp'", ViewPager.class);
        target.llPoint = d.b(source, R.id.ll_point, "field 'llPoint'", LinearLayout.class);
    }

    @Override
    @i
    public void unbind() {
        GuideFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vp = null;
        target.llPoint = null;
    }
}

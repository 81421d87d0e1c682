/*
 * Binds MainActivity's bar, content area, network prompt and account views to its fields and
 * releases them again. Construction fills every field in one pass, and unbind() clears them and
 * the target, so it works only once.
 */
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

/**
 * Binds the main screen's bar, network prompt and account views on MainActivity and releases them in unbind().
 */
public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind(). This is the guard against unbinding twice.
     */
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Looks up views from the window's decor view, so the toolbar and main layout are both in
        // reach.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Each call throws if the id is missing or has another type. The quoted text only names
        // the field in that error.
        target.actionBarLayout = Utils.findRequiredViewAsType(source, R.id.main_actionbar, "field 'actionBarLayout'", ViewGroup.class);
        target.mMain = Utils.findRequiredViewAsType(source, R.id.main, "field 'mMain'", ViewGroup.class);
        target.mNetPrompt = Utils.findRequiredViewAsType(source, R.id.net_prompt, "field 'mNetPrompt'", ViewGroup.class);
        target.mTvError = Utils.findRequiredViewAsType(source, R.id.tv_error_prompt, "field 'mTvError'", TextView.class);
        target.mTvUserAccount = Utils.findRequiredViewAsType(source, R.id.text_user_account, "field 'mTvUserAccount'", TextView.class);
        target.mIvUserHeader = Utils.findRequiredViewAsType(source, R.id.img_user_header, "field 'mIvUserHeader'", ImageView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // A second call fails here and no fields are touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling releases the views. Code in MainActivity that runs after unbind() will find
        // these fields null.
        target.actionBarLayout = null;
        target.mMain = null;
        target.mNetPrompt = null;
        target.mTvError = null;
        target.mTvUserAccount = null;
        target.mIvUserHeader = null;
        target.toolbar = null;
    }
}

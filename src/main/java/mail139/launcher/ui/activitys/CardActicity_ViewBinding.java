/*
 * Binds the business-card screen's views to CardActicity's fields and releases them again. The
 * constructor looks up each view by id in the given root and assigns it to a field. unbind() then
 * sets every one of those fields back to null. It also clears its own target, so a binding can be
 * released only once.
 */
package mail139.launcher.ui.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mail139.launcher.R;

/**
 * Binds the business card's views on CardActicity and releases them in unbind().
 */
public class CardActicity_ViewBinding implements Unbinder {
    /**
     * Holds the activity between binding and unbind(). A null here means the bindings are already
     * cleared.
     */
    private CardActicity target;

    @UiThread
    public CardActicity_ViewBinding(CardActicity target) {
        // Uses the window's decor view as the root, so the lookups cover the whole window,
        // including the toolbar.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CardActicity_ViewBinding(CardActicity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type. The quoted
        // field description is used only in that error message.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'mTvTitle'", TextView.class);
        target.linkMan = Utils.findRequiredViewAsType(source, R.id.textview_card_linkman, "field 'linkMan'", TextView.class);
        // One RelativeLayout row for each card entry: organisation, title, phone, fax, work phone,
        // home phone, mail, address and home page.
        target.rlyt_org = Utils.findRequiredViewAsType(source, R.id.rlyt_org, "field 'rlyt_org'", RelativeLayout.class);
        target.rlyt_title = Utils.findRequiredViewAsType(source, R.id.rlyt_title, "field 'rlyt_title'", RelativeLayout.class);
        target.rlyt_telphone = Utils.findRequiredViewAsType(source, R.id.rlyt_telphone, "field 'rlyt_telphone'", RelativeLayout.class);
        target.rlyt_fax = Utils.findRequiredViewAsType(source, R.id.rlyt_fax, "field 'rlyt_fax'", RelativeLayout.class);
        target.rlyt_telwork = Utils.findRequiredViewAsType(source, R.id.rlyt_telwork, "field 'rlyt_telwork'", RelativeLayout.class);
        target.rlyt_telhome = Utils.findRequiredViewAsType(source, R.id.rlyt_telhome, "field 'rlyt_telhome'", RelativeLayout.class);
        target.rlyt_mail = Utils.findRequiredViewAsType(source, R.id.rlyt_mail, "field 'rlyt_mail'", RelativeLayout.class);
        target.rlyt_address = Utils.findRequiredViewAsType(source, R.id.rlyt_address, "field 'rlyt_address'", RelativeLayout.class);
        target.rlyt_homepage = Utils.findRequiredViewAsType(source, R.id.rlyt_homepage, "field 'rlyt_homepage'", RelativeLayout.class);
        // The text views of the same entries, in the same order as the rows. tv_mail is the one
        // field bound to an id not named after it, textview_mail_address.
        target.tv_org = Utils.findRequiredViewAsType(source, R.id.textview_org, "field 'tv_org'", TextView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'tv_title'", TextView.class);
        target.tv_telphone = Utils.findRequiredViewAsType(source, R.id.textview_telphone, "field 'tv_telphone'", TextView.class);
        target.tv_fax = Utils.findRequiredViewAsType(source, R.id.textview_fax, "field 'tv_fax'", TextView.class);
        target.tv_telwork = Utils.findRequiredViewAsType(source, R.id.textview_telwork, "field 'tv_telwork'", TextView.class);
        target.tv_telhome = Utils.findRequiredViewAsType(source, R.id.textview_telhome, "field 'tv_telhome'", TextView.class);
        target.tv_mail = Utils.findRequiredViewAsType(source, R.id.textview_mail_address, "field 'tv_mail'", TextView.class);
        target.tv_address = Utils.findRequiredViewAsType(source, R.id.textview_address, "field 'tv_address'", TextView.class);
        target.tv_homepage = Utils.findRequiredViewAsType(source, R.id.textview_homepage, "field 'tv_homepage'", TextView.class);
        // The save button is bound here only. No click listener is set in this class.
        target.save_btn = Utils.findRequiredViewAsType(source, R.id.btn_save_vcard, "field 'save_btn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CardActicity target = this.target;
        // A second unbind() call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clears the target before the fields, so the activity is no longer referenced even if one
        // of the assignments below fails.
        this.target = null;

        // After this point, any use of these fields on the activity throws NullPointerException.
        // Touch views only between binding and unbind().
        target.toolbar = null;
        target.mTvTitle = null;
        target.linkMan = null;
        target.rlyt_org = null;
        target.rlyt_title = null;
        target.rlyt_telphone = null;
        target.rlyt_fax = null;
        target.rlyt_telwork = null;
        target.rlyt_telhome = null;
        target.rlyt_mail = null;
        target.rlyt_address = null;
        target.rlyt_homepage = null;
        target.tv_org = null;
        target.tv_title = null;
        target.tv_telphone = null;
        target.tv_fax = null;
        target.tv_telwork = null;
        target.tv_telhome = null;
        target.tv_mail = null;
        target.tv_address = null;
        target.tv_homepage = null;
        target.save_btn = null;
    }
}

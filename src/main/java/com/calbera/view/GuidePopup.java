/*
 * Popup that plays an animated AR guide. The static create() inflates the
 * "ar_capture_forguide_two" layout by resource name, and the constructor binds its views and at
 * once schedules four fade-in groups two seconds apart. showGrabType() can later swap the sprite
 * caption and image for grab type "0" or "2". The close button dismisses the popup, and outside
 * touches are enabled as well.
 */
package com.calbera.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ar.alrevo.ArMainActivity;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;

public class GuidePopup extends PopupWindow {

    private static final String TAG = "ArGuidePop";

    /**
     * Screen size in pixels, filled by measureScreen from the default display's metrics.
     */
    private int screenWidth;
    private int screenHeight;


    private View titleView;
    private View titleLayout;
    private View closeButton;

    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;
    private CircleImageView ovalImage;

    private View spiritView;
    private CircleImageView leftArrow;
    private CircleImageView rightArrow;

    private TextView spriteText;

    private ImageView spriteImage;

    /**
     * Length in ms of each fade; with 2000 here and start offsets of 2000, 4000 and 6000, each
     * group begins as the previous one ends.
     */
    private long animDuration = 2000;

    /**
     * Supplies the layout inflater, resource lookups by name and the application context.
     */
    private ArMainActivity activity;

    /**
     * Resolves the layout by name through ResUtil and inflates it with no parent; width, height
     * and focusable pass straight to PopupWindow.
     */
    public static GuidePopup create(ArMainActivity activity, int width, int height, boolean focusable) {
        int layout_id = ResUtil.getLayoutId(activity, "ar_capture_forguide_two");
        View inflate = activity.getLayoutInflater().inflate(layout_id, null);

        GuidePopup pro = new GuidePopup(activity, inflate, width, height, focusable);

        return pro;
    }


    private GuidePopup(ArMainActivity activity, final View inflate, int width, int height,
                       boolean focusable) {
        super(inflate, width, height, focusable);
        this.activity = activity;
        Log.e(TAG, "ArHelpPopupWindowArHelpPopupWindow ArHelpPopupWindow = ");
        setTouchable(true);
        setOutsideTouchable(true);

        // A background drawable is set because PopupWindow on older platform versions only reacts
        // to outside touches and back presses when it has a background.
        setBackgroundDrawable(new BitmapDrawable());

        // Views must be bound before startAnimations, which dereferences every animated view.
        bindViews(inflate);

        startAnimations();

    }

    /**
     * Reads the pixel width and height of the default display into screenWidth and screenHeight.
     */
    private void measureScreen(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    /**
     * Resources in showGrabType are resolved against the application context rather than the
     * activity.
     */
    private Context getAppContext() {
        return activity.getApplicationContext();
    }

    /**
     * Type "0" selects the location caption and button image, and "2" selects the common ones. Any
     * other value, null included, is only logged and leaves the views as they were.
     */
    public void showGrabType(String grabType) {
        if ("0".equals(grabType)) {
            spriteText.setText(ResUtil.getStringId(getAppContext(), "grap_from_loc"));
            spriteImage.setBackgroundResource(ResUtil.getDrawableId(getAppContext(), "ar_grap_lbs_but"));
        } else if ("2".equals(grabType)) {
            spriteText.setText(ResUtil.getStringId(getAppContext(), "grap_from_common"));
            spriteImage.setBackgroundResource(ResUtil.getDrawableId(getAppContext(), "ar_grap_common_but"));
        } else {
            PNSLoger.mustShowMsg(TAG, "error type:" + grabType);
        }
    }

    /**
     * Each view is looked up by resource name through ResUtil. The casts assume the layout
     * declares matching widget types, and closeButton must exist because it gets a click listener
     * right away.
     */
    private void bindViews(View inflate) {
        titleView = inflate.findViewById(ResUtil.getId(activity, "ar_guide_title"));
        titleLayout = inflate.findViewById(ResUtil.getId(activity, "ar_guide_title_layout"));
        closeButton = inflate.findViewById(ResUtil.getId(activity, "ar_guide_close_but"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        step1Image = (ImageView) inflate.findViewById(ResUtil.getId(activity, "ar_guide_guidestep1"));
        step2Image = (ImageView) inflate.findViewById(ResUtil.getId(activity, "ar_guide_guidestep2"));
        step3Image = (ImageView) inflate.findViewById(ResUtil.getId(activity, "ar_guide_guidestep3"));
        ovalImage = (CircleImageView) inflate.findViewById(ResUtil.getId(activity, "ar_guide_oval_img"));

        spiritView = inflate.findViewById(ResUtil.getId(activity, "img_ar_guide_spirit"));

        spriteText = (TextView) inflate.findViewById(ResUtil.getId(activity, "grab_sprite_text"));
        spriteImage = (ImageView) inflate.findViewById(ResUtil.getId(activity, "grab_sprite_img"));

        leftArrow = (CircleImageView) inflate.findViewById(ResUtil.getId(activity, "img_to_left"));
        rightArrow= (CircleImageView) inflate.findViewById(ResUtil.getId(activity, "img_to_right"));

        onBindComplete();
    }

    private void onBindComplete() {
    }

    /**
     * Four fades from invisible to opaque, each kept at full alpha afterwards by setFillAfter:
     * step1 and both arrows at 0 ms, the spirit view and step2 at 2000 ms, step3 and the oval at
     * 4000 ms, and the title layout at 6000 ms. Within a group one animation object is shared, so
     * its views fade in lockstep.
     */
    private void startAnimations() {
        AlphaAnimation arrowAnim = new AlphaAnimation(0, 1);
        arrowAnim.setFillAfter(true);
        arrowAnim.setDuration(animDuration);
        step1Image.setAnimation(arrowAnim);
        leftArrow.setAnimation(arrowAnim);
        rightArrow.setAnimation(arrowAnim);
        // start() waits for the first drawn frame, so this group and the offsets below are
        // counted from when the views first draw.
        arrowAnim.start();

        AlphaAnimation spiritAnim = new AlphaAnimation(0, 1);
        spiritAnim.setFillAfter(true);
        spiritAnim.setDuration(animDuration);
        spiritAnim.setStartOffset(2000);
        spiritView.setAnimation(spiritAnim);
        step2Image.setAnimation(spiritAnim);
        spiritAnim.start();

        AlphaAnimation finishAnim = new AlphaAnimation(0, 1);
        finishAnim.setFillAfter(true);
        finishAnim.setDuration(animDuration);
        finishAnim.setStartOffset(4000);
        step3Image.setAnimation(finishAnim);
        ovalImage.setAnimation(finishAnim);
        finishAnim.start();

        AlphaAnimation titleAnim = new AlphaAnimation(0, 1);
        titleAnim.setFillAfter(true);
        titleAnim.setDuration(animDuration);
        titleAnim.setStartOffset(6000);
        titleLayout.setAnimation(titleAnim);
        titleAnim.start();

    }
}

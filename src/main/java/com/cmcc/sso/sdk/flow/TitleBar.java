/*
 * Lays out a custom title bar with a left icon, a centred title area, a right action area and a
 * bottom divider, all built in code when the view is constructed. The title area holds a text
 * label and a hidden arrow, or a custom view that replaces the label. onMeasure sizes the centre
 * area to the screen width minus twice the wider side, and onLayout places it between equal gaps
 * so the title stays centred. When immersive is set, the status bar height is added to the bar's
 * height and every child is shifted down by it. Clicks on views whose tag is an Action are
 * forwarded to that Action.
 */
package com.cmcc.sso.sdk.flow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

public class TitleBar extends ViewGroup implements View.OnClickListener {

    private ImageView leftIcon;
    private TextView titleView;
    private LinearLayout centerContainer;
    private LinearLayout actionContainer;
    private ImageView centerArrow;
    private View dividerView;
    private View customTitleView;
    /**
     * Still false when initMetrics runs during construction, so statusBarOffset stays 0 until
     * setImmersive(true) is called.
     */
    private boolean immersive;

    private int statusBarOffset;
    private int titleBarHeight;
    private int screenWidth;
    private int sideMargin;
    private int sidePadding;
    private int actionTextColor;

    /**
     * Every constructor calls initMetrics, so the child views exist right after construction
     * whichever constructor the inflater uses.
     */
    public TitleBar(Context context) {
        super(context);
        initMetrics(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMetrics(context);
    }

    private void initMetrics(Context context) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        if (immersive) {
            statusBarOffset = getStatusBarHeight();
        }
        sideMargin = dpToPx(context, 5);
        sidePadding = dpToPx(context, 8);
        titleBarHeight = dpToPx(context, 48);
        // Child views are built after the pixel sizes above are set.
        initViews(context);
    }

    private void initViews(Context context) {
        leftIcon = new ImageView(context);
        centerContainer = new LinearLayout(context);
        actionContainer = new LinearLayout(context);
        dividerView = new View(context);

        // The left icon is fixed at 24x24 dp and the action area at 50x24 dp, and measureChild
        // honours these exact sizes.
        LayoutParams leftParams = new LayoutParams(dpToPx(context, 24), dpToPx(context, 24));
        LayoutParams rightParams = new LayoutParams(dpToPx(context, 50), dpToPx(context, 24));


        titleView = new TextView(context);
        centerArrow = new ImageView(context);
        LayoutParams arrowParams = new LayoutParams(dpToPx(context, 16), dpToPx(context, 9));
        centerArrow.setLayoutParams(arrowParams);
        centerArrow.setVisibility(GONE);

        centerContainer.addView(titleView);
        centerContainer.addView(centerArrow);
        centerContainer.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        addView(leftIcon, leftParams);
        // Children are added in the order left icon, centre area, action area and divider, and the
        // divider is drawn last.
        addView(centerContainer);
        addView(actionContainer, rightParams);

        ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        addView(dividerView, dividerParams);
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel. Example: 5 dp at
     * density 2.625 gives 13.125 + 0.5, which truncates to 13.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * The offset is recomputed on every call, and false resets it to 0; it takes effect at the
     * next measure and layout.
     */
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
        if (this.immersive) {
            statusBarOffset = getStatusBarHeight();
        } else {
            statusBarOffset = 0;
        }
    }

    /**
     * The stored height is what onMeasure uses when the parent does not impose an exact height.
     */
    public void setHeight(int height) {
        this.titleBarHeight = height;
        setMeasuredDimension(getMeasuredWidth(), titleBarHeight);
    }

    public void setLeftImageResource(int resId) {
        leftIcon.setBackgroundResource(resId);
    }

    public void setLeftText(CharSequence text) {
    }

    public void setLeftText(int resid) {
    }

    public void setLeftTextSize(float size) {
    }

    public void setLeftTextColor(int color) {
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setLeftVisible(boolean isVisible) {
        leftIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    /**
     * Sets the listener on both the arrow and the label and makes the arrow visible;
     * setOnTitleClickListener sets only the label and leaves the arrow as it is.
     */
    public void setCenterClickListener(OnClickListener clickListener) {
        this.centerArrow.setOnClickListener(clickListener);
        this.titleView.setOnClickListener(clickListener);
        centerArrow.setVisibility(VISIBLE);
    }

    public void setTitle(int resid) {
        this.setTitle(getResources().getString(resid));
    }

    public void setTitleColor(int color) {
        this.titleView.setTextColor(color);
    }

    public void setTitleSize(float size) {
        this.titleView.setTextSize(size);
    }

    public void setTitleBackground(int resId) {
        this.titleView.setBackgroundResource(resId);
    }

    /**
     * Null brings back the text label and removes any custom view from the centre area. A non-null
     * view replaces any earlier custom view, fills the centre area and hides the label.
     */
    public void setCustomTitle(View customTitle) {
        if (customTitle == null) {
            this.titleView.setVisibility(VISIBLE);
            if (this.customTitleView != null) {
                centerContainer.removeView(this.customTitleView);
            }
        } else {
            if (this.customTitleView != null) {
                centerContainer.removeView(this.customTitleView);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            customTitleView = customTitle;
            centerContainer.addView(customTitle, params);
            titleView.setVisibility(GONE);
        }
    }

    public void setDivider(Drawable drawable) {
        dividerView.setBackgroundDrawable(drawable);
    }

    public void setDividerColor(int color) {
        dividerView.setBackgroundColor(color);
    }

    /**
     * Edits the divider's existing params in place; the new height is used the next time the bar
     * is measured.
     */
    public void setDividerHeight(int height) {
        ViewGroup.LayoutParams params = dividerView.getLayoutParams();
        params.height = height;
    }

    public void setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setOnTitleClickListener(OnClickListener clickListener) {
        titleView.setOnClickListener(clickListener);
    }

    /**
     * Views tagged with an Action run that Action; views with any other tag are ignored.
     */
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Action) {
            ((Action) tag).perform(v);
        }
    }

    public int getActionCount() {
        return actionContainer.getChildCount();
    }

    /**
     * Without an exact height the bar is titleBarHeight plus the offset, while children are
     * measured against titleBarHeight alone. An exact height also gets the offset added.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = titleBarHeight + statusBarOffset;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(titleBarHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec) + statusBarOffset;
        }
        measureChild(leftIcon, widthMeasureSpec, heightMeasureSpec);

        measureChild(actionContainer, widthMeasureSpec, heightMeasureSpec);
        // The centre width is the screen width minus twice the wider side. Example: at density 3
        // the icon is 72 px and the action area 150 px, so on a 1080 px screen the centre area is
        // 1080 - 300 = 780 px.
        if (leftIcon.getMeasuredWidth() > actionContainer.getMeasuredWidth()) {
            centerContainer.measure(MeasureSpec.makeMeasureSpec(screenWidth - leftIcon.getMeasuredWidth() * 2, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            centerContainer.measure(MeasureSpec.makeMeasureSpec(screenWidth - actionContainer.getMeasuredWidth() * 2, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        measureChild(dividerView, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /**
     * Positions use screenWidth rather than the bar's own width, so they assume the bar spans the
     * screen.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Vertical offsets centre a 24 dp and a 16 dp item in the full height; every top is then
        // moved down by statusBarOffset. Example: a 144 px bar gives (144 - 72) / 2 = 36 for the
        // icon.
        int iconTop = (bottom - top - dpToPx(getContext(), 24)) / 2;
        int plusTop = (bottom - top - dpToPx(getContext(), 16)) / 2;
        leftIcon.layout(sidePadding + sideMargin, statusBarOffset + iconTop,
                sidePadding + sideMargin + leftIcon.getMeasuredWidth(), iconTop + leftIcon.getMeasuredHeight() + statusBarOffset);
        actionContainer.layout(screenWidth - actionContainer.getMeasuredWidth() - sidePadding - sideMargin, statusBarOffset + plusTop,
                screenWidth - sidePadding - sideMargin, plusTop + actionContainer.getMeasuredHeight() + statusBarOffset);
        // With the 150 px action area from the measure example, the centre area runs from 150 to
        // 930 px and sits under the offset.
        if (leftIcon.getMeasuredWidth() >= actionContainer.getMeasuredWidth()) {
            centerContainer.layout(leftIcon.getMeasuredWidth(), statusBarOffset, screenWidth - leftIcon.getMeasuredWidth(), getMeasuredHeight());
        } else {
            centerContainer.layout(actionContainer.getMeasuredWidth(), statusBarOffset, screenWidth - actionContainer.getMeasuredWidth(), getMeasuredHeight());
        }
        // The divider fills the full width at the bottom edge and uses its measured height, 1 px
        // by default.
        dividerView.layout(0, getMeasuredHeight() - dividerView.getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Reads the platform's status_bar_height dimension and returns 0 when the platform has no such
     * resource.
     */
    public static int getStatusBarHeight() {
        return getDimensionByName(Resources.getSystem(), "status_bar_height");
    }

    private static int getDimensionByName(Resources res, String name) {
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the name is not found, so only a positive id is read.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * A linked list that holds Action instances.
     */
    public static class ActionList extends LinkedList<Action> {
    }

    /**
     * Callback that onClick runs when the clicked view carries it as its tag.
     */
    public interface Action {
        void perform(View v);
    }

    /**
     * Abstract base for image actions; it adds nothing to Action.
     */
    public static abstract class ImageAction implements Action {

    }

    /**
     * Abstract base for text actions; it adds nothing to Action.
     */
    public static abstract class TextAction implements Action {

    }
}

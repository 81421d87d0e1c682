// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served by any registry): a plain side
// menu. The menu view lies behind the content view; showMenu moves the content aside by the menu's width (the
// width less the behind offset) and shows the menu, showContent moves it back; a tap on the content beside an open
// menu closes it. Views added later (a bar, a banner) lie over both, stacked from the top. No drags, no animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
    public interface OnOpenListener { void onOpen(); }

    public interface OnOpenedListener { void onOpened(); }

    public interface OnCloseListener { void onClose(); }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private boolean menuShowing;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return menuShowing;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (menuShowing && event.getAction() == MotionEvent.ACTION_UP) showContent();
                return menuShowing || super.onTouchEvent(event);
            }
        };
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child) {
        LayoutParams params = new LayoutParams(child.getLayoutParams());
        View last = getChildAt(getChildCount() - 1);
        if (last != above) params.addRule(BELOW, last.getId());
        super.addView(child, params);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setMode(int mode) { }

    public void setTouchModeAbove(int mode) { }

    public void setTouchModeBehind(int mode) { }

    public void setShadowWidthRes(int resId) { }

    public void setShadowDrawable(int resId) { }

    public void setFadeEnabled(boolean enabled) { }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setOnOpenListener(OnOpenListener listener) { openListener = listener; }

    public void setOnOpenedListener(OnOpenedListener listener) { openedListener = listener; }

    public void setOnCloseListener(OnCloseListener listener) { closeListener = listener; }

    public boolean isMenuShowing() { return menuShowing; }

    public void showMenu() {
        if (menuShowing) return;
        if (openListener != null) openListener.onOpen();
        menuShowing = true;
        int width = Math.max(getWidth() - behindOffset, 0);
        behind.setPadding(0, 0, behindOffset, 0);
        behind.setVisibility(View.VISIBLE);
        above.setTranslationX(width);
        if (openedListener != null) openedListener.onOpened();
    }

    public void showContent() {
        if (!menuShowing) return;
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(View.GONE);
        if (closeListener != null) closeListener.onClose();
    }
}

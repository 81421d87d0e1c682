package com.cmcc.sso.sdk.flow;

import android.app.Activity;
import android.view.View;

/**
 * Sets up the TitleBar that an activity's layout holds: its background, its title and the icon
 * button on its left.
 */
public class TitleBarAdapter {

    private final TitleBar titleBar;

    public TitleBarAdapter(Activity activity, int titleBarViewId, int backgroundResId) {
        titleBar = (TitleBar) activity.findViewById(titleBarViewId);
        titleBar.setBackgroundResource(backgroundResId);
    }

    /**
     * A size or background of -1 keeps the bar's own.
     */
    public void setTitle(String title, int textSize, int titleBackgroundResId, int color) {
        titleBar.setTitle(title);
        if (textSize != -1) {
            titleBar.setTitleSize(textSize);
        }
        if (titleBackgroundResId != -1) {
            titleBar.setTitleBackground(titleBackgroundResId);
        }
        titleBar.setTitleColor(color);
    }

    public void setIconButton(int iconResId, View.OnClickListener listener) {
        titleBar.setLeftImageResource(iconResId);
        titleBar.setLeftClickListener(listener);
        titleBar.setLeftVisible(true);
    }
}

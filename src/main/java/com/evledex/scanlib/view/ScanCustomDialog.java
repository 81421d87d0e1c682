/*
 * Dialog with a rounded, theme-coloured card, built through a Builder. The Builder collects the
 * title, message, button labels and listeners, a key listener and cancel flags. create() inflates
 * a new layout each time it is called and paints the backgrounds from theme attributes. It then
 * fills in or hides the icon, title bar, message, each button, the divider and the button row.
 * Each button calls its listener, if any, and then always dismisses the dialog. Settings are read
 * only when create() runs, so setters called after create() do not affect a dialog that has
 * already been built.
 */
package com.evledex.scanlib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.util.DimenUtil;

/**
 * 自定义样式的Dialog弹窗
 *
 */
public class ScanCustomDialog extends Dialog {

    private Context mContext = null;

    public ScanCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Fluent builder: each setter stores one value and returns this. Nothing is built until
     * create().
     */
    public static class Builder {

        private Context mContext = null;
        private int iconRes = 0;
        /**
         * A null title or message hides or skips that section. For button labels, both null and
         * the empty string hide the button.
         */
        private String title = null, message = null, positiveText = null, negativeText = null;

        private View contentView = null, customView = null;

        private boolean cancelable = true;
        private View dialogView = null;
        private boolean canceledOnTouchOutside = true;

        private DialogInterface.OnClickListener positiveListener = null, negativeListener = null;

        private DialogInterface.OnKeyListener keyListener = null;

        public Builder(Context context) {
            mContext = context;
        }



        /**
         * 设置标题的背景
         *
         * @param view 要设置背景的View
         */
        @SuppressWarnings("deprecation")
        private void setTitleBackground(View view) {
            // create the background, rounded on the top corners only
            GradientDrawable gd = new GradientDrawable();

            // The same 10 dp radius is used for the card in setDialogBackground, so the title
            // bar's top corners match the card's.
            float conerRadius = DimenUtil.dpToPx(mContext, 10.0f);
            // GradientDrawable reads these as x/y pairs for top-left, top-right, bottom-right and
            // bottom-left. The first four values round the two top corners, and the last four
            // zeros keep the bottom edge square where the title meets the body.
            gd.setCornerRadii(new float[] { conerRadius, conerRadius, conerRadius, conerRadius, 0.0f, 0.0f, 0.0f, 0.0f });

            TypedValue tv = new TypedValue();
            // Reads the colour from the current theme. If the theme lacks the attribute,
            // resolveAttribute returns false and tv.data stays 0, a fully transparent colour.
            mContext.getTheme().resolveAttribute(R.attr.sc_dialog_title_bg, tv, true);

            gd.setColor(tv.data);

            // View.setBackground only exists from API 16; older releases need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                // Android 4.1(API=16)及以上
                view.setBackground(gd);
            } else {
                // Android 4.1版本以下
                view.setBackgroundDrawable(gd);
            }
        }

        /**
         * 设置对话框的背景
         *
         * @param view
         *            设置背景的View
         */
        @SuppressWarnings("deprecation")
        private void setDialogBackground(View view) {
            // create the background
            GradientDrawable gd = new GradientDrawable();

            float conerRadius = DimenUtil.dpToPx(mContext, 10.0f);
            // A single radius rounds all four corners of the whole card.
            gd.setCornerRadius(conerRadius);
            TypedValue tv = new TypedValue();
            // Uses a different theme attribute from the title bar, so the card body and the title
            // can have different colours.
            mContext.getTheme().resolveAttribute(R.attr.sc_dialog_bg, tv, true);

            gd.setColor(tv.data);

            if (Build.VERSION.SDK_INT >= 16) {
                // Android 4.1(API=16)及以上
                view.setBackground(gd);
            } else {
                // Android 4.1版本以下
                view.setBackgroundDrawable(gd);
            }
        }


        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // The resource text is cast to String, so the resource must be a plain, unstyled
            // string.
            this.message = (String) mContext.getResources().getText(message);
            return this;
        }





        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param text
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int text, final DialogInterface.OnClickListener listener) {
            // Only the label and listener are stored here. A null listener is allowed, and the
            // button then just dismisses the dialog.
            this.positiveText = (String) mContext.getText(text);
            this.positiveListener = listener;
            return this;
        }

        /**
         * 设置按键监听
         *
         * @param listener
         * @return
         */
        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            // Attached to the dialog in create() only when it is non-null.
            this.keyListener = listener;
            return this;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets whether the dialog is canceled when touched outside the window's bounds. If setting to true, the dialog is set to be cancelable if not already set.
         *
         * @param canceledOnTouchOutside
         * @return
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            // Applied at the very end of create(), after any other touch-outside setting made
            // there.
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Builds a new dialog and a newly inflated view on every call, using the builder's current
         * fields.
         */
        public ScanCustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 创建自定义样式dialog
            final ScanCustomDialog dialog = new ScanCustomDialog(mContext, R.style.ScanCustomDialog);
            // Inflated with no parent, so the layout params are given explicitly when the view is
            // added below.
            dialogView = inflater.inflate(R.layout.sc_custom_dialog, null);

            // The content is full width and only as tall as its contents.
            dialog.addContentView(dialogView, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            // Paints the rounded card on the root layout. A title bar, if shown, is painted over
            // its top part.
            setDialogBackground(dialogView.findViewById(R.id.dialog_layout));

            // set the dialog icon
            if (iconRes != 0) {
                ImageView iv = ((ImageView) dialogView.findViewById(R.id.dialog_icon));
                iv.setBackgroundResource(iconRes);

            }

            // set the dialog title
            if (title != null) {
                ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(title);
                // The title bar gets the top-rounded background so it fits the card's rounded top
                // edge.
                setTitleBackground(dialogView.findViewById(R.id.ll_title));

            } else {
                // Without a title the whole title bar is removed from layout, not just left blank.
                dialogView.findViewById(R.id.ll_title).setVisibility(View.GONE);
            }

            // set the content message
            if (message != null) {
                TextView content_tv = ((TextView) dialogView.findViewById(R.id.dialog_message));
                content_tv.setText(message);
                // Lets a long message scroll inside its TextView instead of pushing the buttons
                // off screen.
                content_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
            }

            // An empty label counts as no button, the same as null.
            if (positiveText != null && !"".equals(positiveText)) {
                LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.dialog_button_ok);
                ((TextView) dialogView.findViewById(R.id.tv_dialog_button_ok)).setText(positiveText);
                // Calls the listener with BUTTON_POSITIVE first, then always dismisses, so the
                // listener cannot keep the dialog open.
                ll.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                dialogView.findViewById(R.id.dialog_button_ok).setVisibility(View.GONE);
                // The divider is hidden whenever either button is missing, so it shows only when
                // both buttons are present.
                dialogView.findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
            }

            if (negativeText != null && !"".equals(negativeText)) {
                LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.dialog_button_cancel);
                ((TextView) dialogView.findViewById(R.id.tv_dialog_button_cancel)).setText(negativeText);
                ll.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                dialogView.findViewById(R.id.dialog_button_cancel).setVisibility(View.GONE);
                // Same rule as for the positive button: with only one button there is nothing to
                // separate.
                dialogView.findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
            }

            // With neither label set, the whole button row is removed so no empty strip remains.
            if ((positiveText == null || "".equals(positiveText)) && (negativeText == null || "".equals(negativeText))) {
                dialogView.findViewById(R.id.ll_dialog_btn).setVisibility(View.GONE);
            }

            // set the content
            if (message != null && contentView != null) {
                // When there is also a message, the custom content wraps both width and height.
                // Otherwise, below, it fills the width.
                LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.layout_content);
                ll.removeAllViews();
                ll.addView(contentView, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (contentView != null) {
                LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.layout_content);
                // Clears whatever the layout put in layout_content before adding the supplied
                // view.
                ll.removeAllViews();
                ll.addView(contentView, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            }

            if (keyListener != null) {
                // Set only when a key listener was given, so the dialog otherwise keeps its
                // default key handling.
                dialog.setOnKeyListener(keyListener);
            }

            if (customView != null) {
                // A custom view replaces everything inside the card, including the title, message
                // and buttons. Its background is set to colour 0, which removes the rounded
                // drawable painted earlier.
                LinearLayout ll = ((LinearLayout) dialogView.findViewById(R.id.dialog_layout));
                ll.removeAllViews();
                ll.setBackgroundColor(0);
                ll.setMinimumHeight(0);
                ll.setMinimumWidth(0);
                ll.addView(customView);
                dialog.setCanceledOnTouchOutside(true);
            }

            dialog.setCancelable(cancelable);
            // Runs after the custom-view branch, so the builder's flag decides the final
            // touch-outside behaviour.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            // Called only after every section has been filled in or hidden.
            dialog.setContentView(dialogView);
            return dialog;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            // Same String cast as for the message, so the resource must be a plain string.
            this.title = (String) mContext.getResources().getText(title);
            return this;
        }


        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param text
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int text, final DialogInterface.OnClickListener listener) {
            // Stores the label and listener for the cancel button. Both are read only in create().
            this.negativeText = (String) mContext.getText(text);
            this.negativeListener = listener;
            return this;
        }



    }

}

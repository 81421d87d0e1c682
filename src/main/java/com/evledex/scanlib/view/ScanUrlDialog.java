/*
 * Warning dialog for a scanned link, built by a Builder much like ScanCustomDialog's but with a
 * fixed layout. createUrlDialog takes a level string: if it equals DangerLevel.DANGER's value, the
 * danger icon, headline and description are shown. Any other value, including null, gets the
 * unknown-link set. The buttons work as in the other dialog: each calls its listener and then
 * dismisses, and an empty or null label hides its button. The button row is hidden when both
 * labels are missing. The builder's cancel flags are applied last.
 */
package com.evledex.scanlib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.util.DimenUtil;
import com.evledex.scanlib.enums.DangerLevel;

/**
 * 自定义样式的Dialog弹窗
 *
 */
public class ScanUrlDialog extends Dialog {

    private Context mContext = null;

    public ScanUrlDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds only button, key and cancel settings, because the dialog's content comes from the
     * level passed to createUrlDialog.
     */
    public static class Builder {

        private Context mContext = null;
        private String  positiveText = null, negativeText = null;


        private boolean cancelable = true;
        private View dialogView = null;
        private boolean canceledOnTouchOutside = true;

        private DialogInterface.OnClickListener positiveListener = null, negativeListener = null;

        private DialogInterface.OnKeyListener keyListener = null;

        public Builder(Context context) {
            mContext = context;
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

            // A 10 dp radius on all four corners of the card.
            float conerRadius = DimenUtil.dpToPx(mContext, 10.0f);
            gd.setCornerRadius(conerRadius);
            TypedValue tv = new TypedValue();
            // Uses the same theme attribute as ScanCustomDialog's body. If the attribute is
            // missing, tv.data stays 0, which is transparent.
            mContext.getTheme().resolveAttribute(R.attr.sc_dialog_bg, tv, true);

            gd.setColor(tv.data);

            // setBackground needs API 16; older releases use the deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                // Android 4.1(API=16)及以上
                view.setBackground(gd);
            } else {
                // Android 4.1版本以下
                view.setBackgroundDrawable(gd);
            }
        }

        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param text
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int text, final DialogInterface.OnClickListener listener) {
            // The resource text is cast to String, so it must be a plain string resource.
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
            // Attached to the dialog only when non-null.
            this.keyListener = listener;
            return this;
        }

        /**
         * Sets whether the dialog is canceled when touched outside the window's bounds. If setting to true, the dialog is set to be cancelable if not already set.
         *
         * @param canceledOnTouchOutside
         * @return
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            // Applied at the end of createUrlDialog.
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Builds a new dialog and view on each call, and the level picks the icon and both texts.
         * For example, passing DangerLevel.DANGER's value shows sc_icon_danger with sc_url_danger
         * and its description, while null or "" shows the unknown set.
         */
        public ScanUrlDialog createUrlDialog(String level) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 创建自定义样式dialog
            final ScanUrlDialog dialog = new ScanUrlDialog(mContext, R.style.ScanCustomDialog);
            // Inflated with no parent, so full-width, wrap-height params are given when the view
            // is added.
            dialogView = inflater.inflate(R.layout.sc_custom_url_dialog, null);

            dialog.addContentView(dialogView, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            setDialogBackground(dialogView.findViewById(R.id.dialog_layout));

            // 0 stands for no resource. Each of the three values is checked against 0 before use.
            int icon = 0, message = 0, messageDesc = 0;

            //设置图标、提示文字、描述
            if (DangerLevel.DANGER.getValue().equals(level)) {
                icon = R.drawable.sc_icon_danger;
                message = R.string.sc_url_danger;
                messageDesc = R.string.sc_url_danger_description;
            } else {
                icon = R.drawable.sc_icon_unknown;
                message = R.string.sc_url_unknown;
                messageDesc = R.string.sc_url_unknown_description;
            }

            // set the icon
            if (icon != 0) {
                ImageView iv = ((ImageView) dialogView.findViewById(R.id.dialog_icon));
                // Sets the image content rather than the background, unlike the icon in
                // ScanCustomDialog.
                iv.setImageResource(icon);

            }

            //内容
            if (message != 0) {
                TextView content_tv = ((TextView) dialogView.findViewById(R.id.dialog_message));
                // setText with an int resolves the string resource id, so no String cast is needed
                // here.
                content_tv.setText(message);
            }

            if (messageDesc != 0) {
                TextView content_tv = ((TextView) dialogView.findViewById(R.id.dialog_message_des));
                // The description goes into its own TextView, below the headline.
                content_tv.setText(messageDesc);
            }

            //确定
            if (positiveText != null && !"".equals(positiveText)) {
                LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.dialog_button_ok);
                ((TextView) dialogView.findViewById(R.id.tv_dialog_button_ok)).setText(positiveText);
                // Calls the listener with BUTTON_POSITIVE, then always dismisses.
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
                // Hiding the divider whenever either button is missing means it shows only between
                // two buttons.
                dialogView.findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
            }

            //取消
            if (negativeText != null && !"".equals(negativeText)) {
                LinearLayout ll = (LinearLayout) dialogView.findViewById(R.id.dialog_button_cancel);
                ((TextView) dialogView.findViewById(R.id.tv_dialog_button_cancel)).setText(negativeText);
                // Calls the listener with BUTTON_NEGATIVE, then always dismisses.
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
                dialogView.findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
            }

            // With no labels at all, the whole button row is removed.
            if ((positiveText == null || "".equals(positiveText)) && (negativeText == null || "".equals(negativeText))) {
                dialogView.findViewById(R.id.ll_dialog_btn).setVisibility(View.GONE);
            }

            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }

            dialog.setCancelable(cancelable);
            // Applied after everything else in the method, so these builder flags give the final
            // cancel behaviour.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            // Set only after the icon, texts and buttons are configured.
            dialog.setContentView(dialogView);
            return dialog;
        }

        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param text
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int text, final DialogInterface.OnClickListener listener) {
            // Stores the cancel label and listener, which are read only in createUrlDialog.
            this.negativeText = (String) mContext.getText(text);
            this.negativeListener = listener;
            return this;
        }


    }

}

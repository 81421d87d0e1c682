/*
 * Small non-cancelable dialog that shows a progress layout with one text line. Only the String
 * constructor inflates "my_progress_layout", binds txt_title, centres the window and sets it to 70
 * dp wide; the other two constructors just keep the activity. Builder always uses that String
 * constructor with an empty title, then applies its own title, title visibility and cancel flags.
 */
package com.calbera.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ar.util.ResUtil;

public class LoadingDialog extends Dialog {

    /**
     * Every constructor casts the context, so it must be an Activity; applyWindowLayout reads its
     * window manager.
     */
    private Activity activity;
    private int layoutId;
    private String title;

    /**
     * Bound only by the String constructor; setTitle and setTitleVisibility both dereference it.
     */
    private TextView titleText;
    private View contentView;
    public LoadingDialog(Context context) {
        super(context);
        activity = (Activity) context;
    }


    /**
     * The style always comes from "my_dialog_style" looked up by name, whatever theme is passed.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, ResUtil.getStyleId(context, "my_dialog_style"));
        activity = (Activity) context;
    }

    public LoadingDialog(Context context, String title) {
        super(context, ResUtil.getStyleId(context, "my_dialog_style"));
        // Must come before setContentView, because the framework only accepts window features
        // before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除Title


        this.title = title;
        layoutId = ResUtil.getLayoutId(context, "my_progress_layout");

        contentView=LayoutInflater.from(context).inflate(layoutId, null);

        //设置对话框的布局
        titleText = (TextView) contentView.findViewById(ResUtil.getId(context, "txt_title"));
        setContentView(contentView);
        // Calls the overridden setTitle, which writes to titleText, so titleText has to be bound
        // first.
        setTitle(this.title);

        activity = (Activity) context;
        // Builder may replace this with its own cancelable value.
        this.setCancelable(false);//点击其他区域不能取消

        applyWindowLayout();
    }


    /**
     * Defaults are: title shown, not cancelable, not cancelled by an outside touch.
     */
    public static class Builder {
        private Context context;
        private String title;
        private boolean showTitle = true;
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        /**
         * Set the Dialog cancelable or not, default cancelable=false
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set the Dialog canceledOnTouchOutside or not, default
         * canceledOnTouchOutside=false
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }




        /**
         * An empty or null title keeps the empty text set by the constructor; showTitle false
         * hides the text view.
         */
        public LoadingDialog build() {
            LoadingDialog progressDialog = new LoadingDialog(context, "");

            if (showTitle) {

                if (!TextUtils.isEmpty(title)) {
                    progressDialog.setTitle(title);
                }
                progressDialog.setTitleVisibility(View.VISIBLE);

            } else {
                progressDialog.setTitleVisibility(View.GONE);
            }

            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return progressDialog;

        }
    }




    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);  //设置提示文本内容
    }

    /**
     * Only GONE has an effect; any other value leaves the current visibility unchanged.
     */
    void setTitleVisibility(int visibility) {
        if (View.GONE == visibility) {
            titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Centres the window and sets its width to 70 dp, converted by dpToPx; the height keeps the
     * window's current attribute.
     */
    private void applyWindowLayout() {
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        Point outSize = new Point(); // 获取屏幕宽、高用
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);

        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = dpToPx(getContext(), 70);
        window.setAttributes(p);


    }

    /**
     * 将dp数值转换为px
     */
    public static int dpToPx(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}

/*
 * Non-cancelable dialog that shows the "view_progress" layout with one text line, styled by
 * "dialogCustomer" and sized to three quarters of the display width. Only the String constructor
 * inflates the layout and sizes the window; the other two constructors just keep the activity.
 */
package com.calbera.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ar.util.ResUtil;

public class ProgressDialog2 extends Dialog {

    private Activity activity;
    private int layoutId;
    /**
     * Resolved by name once, so setTitle can look the text view up on every call.
     */
    private int titleId;
    private String title;

    private TextView titleText;
    private View contentView;


    public ProgressDialog2(Context context) {
        super(context);
        activity = (Activity) context;
    }

    public ProgressDialog2(Context context, int theme) {
        super(context, ResUtil.getStyleId(context, "dialogCustomer"));
        activity = (Activity) context;
    }

    public ProgressDialog2(Context context, String title) {
        super(context, ResUtil.getStyleId(context, "dialogCustomer"));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除Title


        this.title = title;
        layoutId = ResUtil.getLayoutId(getContext(), "view_progress");
        titleId = ResUtil.getId(getContext(), "txt_title");

        contentView=LayoutInflater.from(context).inflate(layoutId, null);
        //设置对话框的布局
        setContentView(contentView);
        // Goes through the overridden setTitle, which needs contentView and titleId from the lines
        // above.
        setTitle(this.title);


        activity = (Activity) context;
        this.setCancelable(false);//点击其他区域不能取消

        applyWindowLayout();
    }

    /**
     * Finds the TextView again on each call, so it needs the contentView inflated by the String
     * constructor.
     */
    @Override
    public void setTitle(CharSequence titl) {
        titleText = (TextView) contentView.findViewById(titleId);
        titleText.setText(titl);  //设置提示文本内容
    }

    private void applyWindowLayout() {
        Window window = this.getWindow();
        WindowManager.LayoutParams mParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Example: a display 1080 px wide gives a dialog 810 px wide; the cast drops any fraction.
        p.width = (int) (d.getWidth() * 0.75); // 宽度为屏幕宽度的0.75倍
        window.setAttributes(p);
    }
}

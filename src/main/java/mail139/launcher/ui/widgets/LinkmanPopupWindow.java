/*
 * A full-width popup that shows one or two labelled buttons plus a cancel button. Every button
 * sends its clicks to the one listener the caller passes in, so the caller tells them apart by
 * view id. The popup dims the screen with a translucent background, takes focus, and closes itself
 * when a touch lifts above the content panel.
 */
package mail139.launcher.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.List;

import mail139.launcher.R;
import mail139.launcher.utils.Logger;

public class LinkmanPopupWindow extends PopupWindow{

	private View contentView;
	private Button singleButton;
	private Button firstButton;
	private Button secondButton;
	private Button cancelButton;

	public LinkmanPopupWindow(Activity context, List<String> labelStrings, View.OnClickListener clickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the setWidth and setHeight calls below decide the popup's
		// size.
		contentView = inflater.inflate(R.layout.view_card_linkman_popupwindow, null);
		// 设置各个按钮
		setupButtons(labelStrings, clickListener);
		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 0x66000000 is black at alpha 0x66 (102 of 255), about 40% opacity.
		this.setBackgroundDrawable(new ColorDrawable(0x66000000));
		//用来解决与键盘之间的关系
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// 当点击空白处的时候销毁自身
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top edge in contentView coordinates; a touch in contentView above it
				// counts as the blank area.
				int height = contentView.findViewById(R.id.popupwindow_content).getTop();
				int y = (int) event.getY();
				Logger.debug("test", "popupWindow touch y:" + y);
				Logger.debug("test", "height: " + height);

				// 点击空白处，关闭弹窗
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						Logger.debug("test", "dismiss");
						dismiss();
					}
				}

				// Returns true for every event, so each touch on contentView is treated as handled
				// here.
				return true;
			}
		});
	}

	private void setupButtons(List<String> labelStrings, View.OnClickListener clickListener) {

		RelativeLayout rlyt_content1 = (RelativeLayout) contentView.findViewById(R.id.rlyt_content1);
		RelativeLayout rlyt_content2 = (RelativeLayout) contentView.findViewById(R.id.rlyt_content2);
		// Only list sizes 1 and 2 are handled; any other size sets no text, visibility or
		// listeners.
		if (labelStrings.size() == 1) {
			rlyt_content1.setVisibility(View.VISIBLE);
			rlyt_content2.setVisibility(View.GONE);
			singleButton = (Button) contentView.findViewById(R.id.btn);
			singleButton.setText(labelStrings.get(0));
			cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
			singleButton.setOnClickListener(clickListener);
			cancelButton.setOnClickListener(clickListener);
		} else if (labelStrings.size() == 2) {
			rlyt_content1.setVisibility(View.GONE);
			rlyt_content2.setVisibility(View.VISIBLE);
			firstButton = (Button) contentView.findViewById(R.id.btn1);
			firstButton.setText(labelStrings.get(0));
			secondButton = (Button) contentView.findViewById(R.id.btn2);
			secondButton.setText(labelStrings.get(1));

			// The cancel button is shared by both layouts, so it is looked up in each branch.
			cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
			firstButton.setOnClickListener(clickListener);
			secondButton.setOnClickListener(clickListener);
			cancelButton.setOnClickListener(clickListener);
		}
	}

}

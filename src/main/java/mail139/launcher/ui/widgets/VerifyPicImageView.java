/*
 * An image view for picking spots on a picture. Each finger lift adds a point until maxClickCount
 * is reached, a check icon is drawn centred on every stored point, and the listener gets the point
 * list once the limit is hit. Points are kept in dp and turned back into pixels when drawn.
 * reset() clears the picks so the user can start over.
 */
package mail139.launcher.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.utils.DimenUtils;

/**
 * 描述：提供点击后标识选择区域的ImageView组件
 */

public class VerifyPicImageView extends AppCompatImageView {

	// 默认可选择的最大数量
	public static final int DEFAULT_MAX_CLICK_COUNT = 3;
	// 用户最大可选数
	private int maxClickCount = DEFAULT_MAX_CLICK_COUNT;
	// 当前已点击数
	private int currentClickCount = 0;
	// 存放当前用户已选择的区域中心点
	private List<Point> pList = new ArrayList<>();
	// 是否允许点击
	private boolean clickEnable = true;

	// 点击完成监听事件
	private ClickCompleteListener clickListener;
	// 选中图标：对号
	private Drawable icon_selected;

	public VerifyPicImageView(Context context) {
		this(context, null);
	}

	public VerifyPicImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerifyPicImageView(Context context,AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		icon_selected = context.getResources().getDrawable(R.drawable.icon_ver_pic_selected);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickEnable) {
			// Only ACTION_UP counts, so one tap adds one point however far the finger moves.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (currentClickCount < maxClickCount) {
					// Stored as whole dp values; onDraw converts them back with dip2px.
					int x = DimenUtils.px2dip(getContext(), event.getX());
					int y = DimenUtils.px2dip(getContext(), event.getY());
					Point point = new Point(x, y);
					pList.add(point);
					currentClickCount++;
					invalidate();
				}
				// Checked after the add: with a maximum of 3, the third lift adds its point and
				// fires the listener, and every later lift fires it again without adding a point.
				if (currentClickCount >= maxClickCount) {
					if (clickListener != null) {
						clickListener.onClickComplete(VerifyPicImageView.this, pList);
					}
				}
			}
		}
		// The base handler still runs, so ordinary click listeners keep working.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (icon_selected != null) {
			int b_w = icon_selected.getMinimumWidth();
			int b_h = icon_selected.getMinimumHeight();

			for (Point p : pList) {
				int x = DimenUtils.dip2px(getContext(), p.x);
				int y = DimenUtils.dip2px(getContext(), p.y);
				// Half sizes use integer division: a 25 px wide icon spans x-12 to x+12, which is
				// 24 px.
				int left = x - b_w / 2;
				int right = x + b_w / 2;
				int top = y - b_h / 2;
				int bottom = y + b_h / 2;

				icon_selected.setBounds(left, top, right, bottom);
				icon_selected.draw(canvas);
			}
		}
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// Mirrors the clickable flag, so setClickable(false) stops new picks while keeping the
		// marks already drawn.
		clickEnable = clickable;
	}

	/**
	 * 重置图片选中的状态，重置已选数量及图片上已选选项标识
	 */
	public void reset() {
		// Redraws so the marks already drawn are removed.
		currentClickCount = 0;
		pList.clear();
		invalidate();
	}

	public int getCurrentClickCount() {
		return currentClickCount;
	}

	public int getMaxClickCount() {
		return maxClickCount;
	}

	/**
	 * Takes effect on the next lift; if set below the picks already made, that lift adds nothing
	 * and fires the listener.
	 */
	public void setMaxClickCount(int maxClickCount) {
		this.maxClickCount = maxClickCount;
	}

	/**
	 * Returns the live list that reset() clears and that the listener also receives.
	 */
	public List<Point> getpList() {
		return pList;
	}

	public void setClickCompleteListener(ClickCompleteListener listener) {
		clickListener = listener;
	}

	/**
	 * 点击完成监听接口
	 */
	public interface ClickCompleteListener{

		/**
		 * 点击完成回调
		 * @param view 当前视图
		 * @param points 已选择了的位置数组，{Point(x,y),Point(x,y),Point(x,y),...}
		 */
		void onClickComplete(View view, List<Point> points);
	}

}

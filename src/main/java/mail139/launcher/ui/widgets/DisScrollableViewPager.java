/*
 * A ViewPager whose swipe paging stays off until setCanScroll(true). While it is off, the pager
 * neither intercepts nor handles touches, so its pages still receive them, and setCurrentItem
 * still changes pages from code.
 */
package mail139.launcher.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 描述：提供控制的ViewPager
 */

public class DisScrollableViewPager extends ViewPager {

	/**
	 * Starts false, so a freshly inflated pager cannot be swiped.
	 */
	private boolean canScroll = false;

	public DisScrollableViewPager(Context context) {
		super(context);
	}

	public DisScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canScroll) {
			return super.onTouchEvent(ev);
		}
		// Returning false leaves the gesture unconsumed, so it goes back to the parent.
		return false;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (canScroll) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}
}

/*
 * A RelativeLayout that consumes every touch reaching its own onTouchEvent, so taps on its empty
 * area do not fall through to views behind it.
 */
package mail139.launcher.ui.widgets;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DisTouchableRelativeLayout extends RelativeLayout {

	public DisTouchableRelativeLayout(Context context) {
		super(context);
	}

	public DisTouchableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisTouchableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@RequiresApi(api = 21)
	public DisTouchableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Children still get touches first; this runs only when no child handled the event.
		return true;
	}
}

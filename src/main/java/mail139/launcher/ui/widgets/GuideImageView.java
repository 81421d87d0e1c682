/*
 * An image view that reads three custom attributes at inflation: a sort key, an animation type and
 * a frame-animation resource. GuideRelativeLayout uses these values to order and animate its
 * children.
 */
package mail139.launcher.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import mail139.launcher.R;

/**
 * 描述：自定义的ImageView，指定自身的Sort参数
 */

public class GuideImageView extends android.support.v7.widget.AppCompatImageView {

	private int sort = -1;
	private int animType = -1;
	private int defaultAnimType = 2;

	public int getFrameResId() {
		return frameResId;
	}

	private int frameResId = -1;

	public GuideImageView(Context context) {
		this(context, null);
	}

	public GuideImageView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public GuideImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		// Indices 0, 1 and 2 follow the order of the attributes in the GuideImageView styleable.
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.GuideImageView);
		if(ta != null){
			sort = ta.getInt(0,-1);
			// A missing sort, or one explicitly set to -1, becomes 1000.
			if(sort == -1){
				sort = 1000;
			}
			animType = ta.getInt(1,-1);
			if(animType == -1){
				animType = defaultAnimType;
			}
			// Stays -1 when the attribute is absent.
			frameResId = ta.getResourceId(2,-1);
		}
		ta.recycle();
	}

	public int getSort() {
		return sort;
	}


	public int getAnimType() {
		return animType;
	}
}

/*
 * Plays an intro sequence over the GuideImageView descendants of this layout. After inflation it
 * walks the view tree, wraps each GuideImageView with its sort key in a GuideFrame, sorts the
 * frames and splits them into groups. Each group gets a fade-in that starts one duration after the
 * previous group. When a view's fade ends, its animation type picks a follow-up: a looping scale
 * pulse, a background frame animation or a looping rotation. restart() hides every view and
 * replays the stored fades, so it relies on onFinishInflate having filled items and groups.
 */
package mail139.launcher.ui.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：介绍页使用的自定义RL容器，该容器可以自定义Child的播放顺序
 */

public class GuideRelativeLayout extends RelativeLayout {

	/*
		GuideFrame列表项，记录了每个View的信息
	 */
	private List<GuideFrame> items;

	// 所有缩放的View集
	private List<GuideImageView> scaleViews;
	// 有缩放特效的ImageView的缩放动画
	ScaleAnimation scaleAnimation;
	// 所有序列帧的View集
	private List<GuideImageView> frameViews;
	// 当前序列帧播放AnimationDrawable对象
	private AnimationDrawable frameDrawable;
	// 所有旋转的View集
	private List<GuideImageView> rotateViews;
	// 上下文
	private Context context;

	// 默认的动画类型标识
	private int defaultType = 2;
	// 缩放特效标识
	private int scaleType = 1;
	// 序列帧特效标识
	private int frameType = 3;
	// 旋转特效标识
	private int rotateType = 4;

	// 动画播放间隔
	private long duration = 1000;

	public GuideRelativeLayout(Context context) {
		this(context, null);
	}

	public GuideRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public GuideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		this.context = context;
		items = new ArrayList<>();
	}

	/*
		方法分析：收集并分类RelativeLayout容器中缩放、序列帧、旋转三种类型的GuideImageView
	 */
	@Override
	protected void onFinishInflate() {
		// Children exist only once inflation finishes, so collecting, sorting and grouping run
		// here, and the animations start straight away.
		super.onFinishInflate();
		// 收集ImageView
		collectImageViews(this);
		// 排序ImageView
		Collections.sort(items);
		// 将ImageView列表按不同的特效类型进行分类
		classifyViews();
	}

	/*
		收集RelativeLayout容器中的GuideImageView，并将其添加到items列表中
	 */
	private void collectImageViews(ViewGroup rl) {
		// Searches depth-first: a GuideImageView is taken as is, any other ViewGroup is entered,
		// and plain views are skipped, so items holds views in tree order until sorted.
		int count = rl.getChildCount();
		for (int i = 0; i < count; i++) {
			if (rl.getChildAt(i) instanceof GuideImageView) {
				GuideImageView imageView = (GuideImageView) rl.getChildAt(i);
				GuideFrame item = new GuideFrame(imageView.getSort(), imageView);
				items.add(item);
			} else if (rl.getChildAt(i) instanceof ViewGroup) {
				collectImageViews((ViewGroup) rl.getChildAt(i));
			}
		}
	}

	/*
		将ImageView列表按不同的特效类型进行分类
	 */
	private void classifyViews() {

		// 列表总数
		final int num = items.size();

		// groupByOrder appends to the groups field rather than replacing it.
		scaleViews = new ArrayList<>();
		frameViews = new ArrayList<>();
		rotateViews = new ArrayList<>();
		groupByOrder(items);

		// Views with the default type 2 match none of these branches, so they only fade in.
		for (final GuideFrame frame : items) {
			if (frame.getImageView().getAnimType() == scaleType) {
				scaleViews.add(frame.getImageView());
			} else if (frame.getImageView().getAnimType() == frameType) {
				frameViews.add(frame.getImageView());
			} else if (frame.getImageView().getAnimType() == rotateType) {
				rotateViews.add(frame.getImageView());
			}
		}
		startAnimations();
	}

	/**
	 * Each inner list is one step of the sequence; its index times duration gives the step's start
	 * offset.
	 */
	List<List<GuideFrame>> groups = new ArrayList<>();
	/**
	 * Takes the head of the list, gathers every later element that is the same object as it
	 * (reference ==, not equals), then recurses on the rest and appends each group to the groups
	 * field. Since collectImageViews makes a new GuideFrame per view, each group holds exactly one
	 * frame, in sorted order. The list must be non-empty because items.get(0) runs first, and the
	 * returned value is always null.
	 */
	public List<Integer> groupByOrder(List<GuideFrame> items) {
		List<GuideFrame> first = new ArrayList<>();
		List<GuideFrame> last = new ArrayList<>();
		first.add(items.get(0));
		int length = items.size();
		for (int i = 1; i < length; i++) {
			if (items.get(i) == first.get(0)) {
				first.add(items.get(i));
			} else
				last.add(items.get(i));
		}
		groups.add(first);
		if (!last.isEmpty()) {
			groupByOrder(last);
		}
		return null;
	}


	/*
		应用动画
	 */
	private void startAnimations() {

		// Example: with duration 1000 ms, the third group (i = 2) waits 2000 ms and then fades
		// from 0 to 1 over 1000 ms; fill-after keeps it at full alpha at the end.
		int len = groups.size();
		for (int i = 0; i < len; i++) {
			List<GuideFrame> group = groups.get(i);

			final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.reset();
			alphaAnimation.setFillAfter(true);
			long startOffset = i * duration;
			alphaAnimation.setDuration(duration);
			alphaAnimation.setStartOffset(startOffset);
			for (final GuideFrame guideFrame : group) {
				// Stored on the frame so restart() can replay the same fade later.
				guideFrame.setAnimation(alphaAnimation);
				// Visibility is never set back to VISIBLE in this class, so only the attached
				// animation brings the view on screen.
				guideFrame.getImageView().setVisibility(View.INVISIBLE);
				guideFrame.getImageView().setAnimation(alphaAnimation);
				alphaAnimation.start();

				//缩放动画
				if (guideFrame.getImageView().getAnimType() == scaleType) {
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// 缩放动画参数：起始水平缩放，终止水平缩放，起始竖直缩放，终止竖直缩放，缩放的终点为图片的中心点：x,y,图片的width,height值，RELATIVE_TO_SELF为缩放点为图片自身的中心点
							scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							scaleAnimation.reset();
							scaleAnimation.setDuration(500);
							scaleAnimation.setRepeatMode(Animation.REVERSE);
							scaleAnimation.setRepeatCount(Animation.INFINITE);
							// Replaces the finished fade on the view. The scale shrinks to 90%
							// about the centre over 500 ms and reverses forever, so the view
							// pulses between 100% and 90%.
							guideFrame.getImageView().setAnimation(scaleAnimation);
							scaleAnimation.start();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					//序列帧动画
				} else if (guideFrame.getImageView().getAnimType() == frameType) {
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Loads the frame resource as the background; the cast expects an
							// AnimationDrawable, and start() runs only when a background came
							// back.
							guideFrame.getImageView().setBackgroundResource(guideFrame.getImageView().getFrameResId());
							frameDrawable = (AnimationDrawable) guideFrame.getImageView().getBackground();
							if (frameDrawable != null) {
								frameDrawable.start();
							}
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});

					//旋转动画
				} else if (guideFrame.getImageView().getAnimType() == rotateType) {
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Swings from 0 to 20 degrees about the centre in 500 ms and back,
							// repeating forever; startAnimation replaces the finished fade on the
							// view.
							Animation rotateAnimation = new RotateAnimation(0.0f, 20.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							rotateAnimation.setDuration(500);
							rotateAnimation.setRepeatMode(Animation.REVERSE);
							rotateAnimation.setRepeatCount(Animation.INFINITE);
							rotateAnimation.setFillAfter(false);
							guideFrame.getImageView().startAnimation(rotateAnimation);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				}
			}

		}

		for (GuideImageView guideFrame : rotateViews) {
		}
	}

	/*
		应用动画
	 */
	private void applyAnimations(List<GuideImageView> scaleViews, List<GuideImageView> frameViews) {
		//缩放动画参数：起始水平缩放，终止水平缩放，起始竖直缩放，终止竖直缩放，缩放的终点为图片的中心点：x,y,图片的width,height值,RELATIVE_TO_SELF为缩放点为图片自身的中心点
		scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Shares one looping scale pulse among all scale views and starts each frame view's
		// background animation at once, with no fade before either.
		scaleAnimation.reset();
		scaleAnimation.setDuration(500);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		for (GuideImageView guideFrame : scaleViews) {
			guideFrame.setAnimation(scaleAnimation);
			scaleAnimation.start();
		}

		for (GuideImageView guideFrame : frameViews) {
			// 序列帧动画
			guideFrame.setBackgroundResource(guideFrame.getFrameResId());
			frameDrawable = (AnimationDrawable) guideFrame.getBackground();
			if (frameDrawable != null) {
				frameDrawable.start();
			}
		}
	}

	/**
	 * Hides and clears every view, then reattaches each frame's stored fade; the offsets kept in
	 * each fade give the same staggered order again. Listeners remain attached to the fades, so
	 * the follow-up effects start again as each fade ends. Frames with no stored fade are skipped.
	 */
	public void restart() {
		resetViews();
		if (groups == null) { return; }
		int length = groups.size();
		for (int i = 0; i < length; i++) {
			List<GuideFrame> frames = groups.get(i);
			for (GuideFrame frame : frames) {
				if (frame.getAnimation() == null) { continue; }
				frame.getImageView().setAnimation(frame.getAnimation());
				frame.getAnimation().start();
			}
		}
	}

	/**
	 * 重置视图状态
	 */
	private void resetViews() {
		for (GuideFrame frame : items) {
			frame.getImageView().setVisibility(View.INVISIBLE);
			frame.getImageView().clearAnimation();
		}
	}

}

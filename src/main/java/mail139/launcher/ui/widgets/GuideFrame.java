/*
 * Holds one frame of a guide sequence: its position, the image view that shows it and an optional
 * animation. Frames sort ascending by order, so a sorted list puts the lowest order first.
 */
package mail139.launcher.ui.widgets;

import android.support.annotation.NonNull;
import android.view.animation.Animation;

/**
 * 引导图某一帧所包含信息
 */
public class GuideFrame implements Comparable {

  public static final int STATE_1 = 1;
  public static final int STATE_2 = 2;
  public static final int STATE_3 = 3;
  public static final int STATE_4 = 4;

  private int order;
  private GuideImageView imageView;
  private Animation animation;// 动画效果

  @Override
  public int compareTo(@NonNull Object o) {
    return compareOrder((GuideFrame) o);
  }

  public GuideFrame(int i, GuideImageView iv) {
    order = i;
    imageView = iv;
  }

  public Animation getAnimation() {
    return animation;
  }

  public void setAnimation(Animation animation) {
    this.animation = animation;
  }

  public int getOrder() {
    return order;
  }

  public GuideImageView getImageView() {
    return imageView;
  }

  /**
   * Returns -1 when no image view is attached, otherwise the view's own frame resource id.
   */
  public int getFrameResId() {
    if (imageView == null) {
      return -1;
    }

    return imageView.getFrameResId();
  }

  /**
   * Negative when this frame comes before other, e.g. order 2 against 5 gives -3.
   */
  public int compareOrder(@NonNull GuideFrame other) {
    return order - other.order;
  }
}

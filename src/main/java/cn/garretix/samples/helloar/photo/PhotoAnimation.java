/*
 * Describes an animated frame sequence. Subclasses supply the frame resource ids, a drawing offset
 * and a prepare step. This base class holds the repeat mode, the delay between frames and the
 * listener told when a one-shot run ends.
 */
package cn.garretix.samples.helloar.photo;

import android.app.Activity;
import android.graphics.Point;

public abstract class PhotoAnimation {
    /**
     * The draw thread tests only for REPEAT_ONCE; any other value makes it loop.
     */
    public static final int REPEAT_ONCE = 1;
    public static final int REPEAT_FOREVER = -1;

    int repeatMode = REPEAT_ONCE;

    /**
     * Delay between frames; -1 means none.
     */
    long duration = -1;
 

    /**
     * This is separate from PhotoConfig's index, which the draw thread advances.
     */
    protected int index = 0;
    AnimationListener listener;

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getIndex() {
        return index;
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public abstract void prepare(Activity activity);

    public abstract int[] getFrameIds();

    public abstract Point getOffset();

    public interface AnimationListener {
        void onFinished(PhotoAnimation animation);
    }

}

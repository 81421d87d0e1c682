/*
 * Pairs AppearFrames with an empty sprite list and stores an integer index that callers read and
 * write through getIndex and setIndex.
 */
package cn.garretix.samples.helloar.photo.scene;

import android.content.Context;

import cn.garretix.samples.helloar.photo.PhotoAnimation;
import cn.garretix.samples.helloar.photo.PhotoConfig;
import cn.garretix.samples.helloar.photo.PhotoSprite;

import java.util.ArrayList;
import java.util.List;

public class AppearScene implements PhotoConfig {

    /**
     * Starts at 0 and changes only through setIndex, which accepts any value.
     */
    private int state = 0;

    private final PhotoAnimation frames;

    private final List<PhotoSprite> items;

    public AppearScene(Context context) {
        // No duration is set here, so the animation keeps whatever default PhotoAnimation has.
        this.frames = new AppearFrames(context);
        this.items = new ArrayList<>();
    }

    @Override
    public List<PhotoSprite> getSprites() {
        return this.items;
    }

    @Override
    public PhotoAnimation getAnimation() {
        return this.frames;
    }

    @Override
    public int getIndex() {
        return this.state;
    }

    @Override
    public void setIndex(int index) {
        this.state = index;
    }
}

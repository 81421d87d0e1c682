/*
 * Describes one scene: SceneOneFrames with a duration of 100, a single background sprite at the
 * origin, and an integer index that callers set freely.
 */
package cn.garretix.samples.helloar.photo.scene;

import android.content.Context;
import android.graphics.Point;

import cn.garretix.samples.helloar.photo.PhotoAnimation;
import cn.garretix.samples.helloar.photo.PhotoConfig;
import cn.garretix.samples.helloar.photo.PhotoSprite;

import com.ar.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneOne implements PhotoConfig {

    private int state = 0;

    private final SceneOneFrames frames;

    private final List<PhotoSprite> items;

    public SceneOne(Context context) {
        this.frames = new SceneOneFrames(context);
        // The same value as SceneThree; SceneTwo uses 0.
        this.frames.setDuration(100L);

        this.items = new ArrayList<>();
        // The background id is resolved by name once; the list is mutable and getSprites returns
        // it directly.
        int bgItem = ResUtil.getDrawableId(context, "scene_one_bg");
        this.items.add(new PhotoSprite(bgItem, new Point(0, 0)));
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
        // No range check is applied to the index.
        this.state = index;
    }
}

/*
 * Describes a scene: SceneThreeFrames with a duration of 100, a single border sprite at the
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

public class SceneThree implements PhotoConfig {

    private int state = 0;

    private final SceneThreeFrames frames;

    private final List<PhotoSprite> items;

    public SceneThree(Context context) {
        this.frames = new SceneThreeFrames(context);
        // Matches SceneOne's value; SceneTwo uses 0.
        this.frames.setDuration(100L);

        this.items = new ArrayList<>();
        // The border id is resolved by name once and drawn at the origin; the list is returned
        // directly and stays mutable.
        int bgItem = ResUtil.getDrawableId(context, "scene_three_hema_border");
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
        // Any integer is stored without a check.
        this.state = index;
    }
}

/*
 * Describes a scene: SceneTwoFrames with a duration of 0, a single border sprite at the origin,
 * and an integer index that callers set freely.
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

public class SceneTwo implements PhotoConfig {

    private int state = 0;

    private final SceneTwoFrames frames;

    private final List<PhotoSprite> items;

    public SceneTwo(Context context) {
        this.frames = new SceneTwoFrames(context);
        // Zero, unlike the 100 used by SceneOne and SceneThree.
        this.frames.setDuration(0L);

        this.items = new ArrayList<>();
        // The border id is resolved by name once and placed at the origin; getSprites returns this
        // same mutable list.
        int bgItem = ResUtil.getDrawableId(context, "scene_two_hema_border");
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

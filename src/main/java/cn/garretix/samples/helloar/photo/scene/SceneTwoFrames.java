/*
 * Supplies a nine-frame animation with ids looked up by name at construction. The offset stays at
 * the origin because prepare does nothing.
 */
package cn.garretix.samples.helloar.photo.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import cn.garretix.samples.helloar.photo.PhotoAnimation;

import com.ar.util.ResUtil;

public class SceneTwoFrames extends PhotoAnimation {

    private int[] frameIds = null;

    private Point position = null;

    SceneTwoFrames(Context context) {
        // The array follows the numbered resource names 01 to 09.
        frameIds = new int[] {
                ResUtil.getDrawableId(context, "scene_two_hema_01"),
                ResUtil.getDrawableId(context, "scene_two_hema_02"),
                ResUtil.getDrawableId(context, "scene_two_hema_03"),
                ResUtil.getDrawableId(context, "scene_two_hema_04"),
                ResUtil.getDrawableId(context, "scene_two_hema_05"),
                ResUtil.getDrawableId(context, "scene_two_hema_06"),
                ResUtil.getDrawableId(context, "scene_two_hema_07"),
                ResUtil.getDrawableId(context, "scene_two_hema_08"),
                ResUtil.getDrawableId(context, "scene_two_hema_09")
        };

        // Stays at the origin for the object's life, since nothing replaces it.
        this.position = new Point(0, 0);
    }

    @Override
    public int[] getFrameIds() {
        // Returns the internal array itself, so a caller's changes alter this animation.
        return this.frameIds;
    }

    @Override
    public Point getOffset() {
        return this.position;
    }

    @Override
    public void prepare(Activity activity) { }
}

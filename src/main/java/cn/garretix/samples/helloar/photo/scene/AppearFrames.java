/*
 * Supplies a ten-frame animation whose drawable ids are looked up by resource name once, at
 * construction. The offset is fixed at the origin because prepare does nothing, and getFrameIds
 * hands out the array that was built.
 */
package cn.garretix.samples.helloar.photo.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import cn.garretix.samples.helloar.photo.PhotoAnimation;

import com.ar.util.ResUtil;

public class AppearFrames extends PhotoAnimation {

    private int[] frameIds = null;

    private Point position = null;

    AppearFrames(Context context) {
        // The array follows the numbered resource names 01 to 10.
        frameIds = new int[] {
                ResUtil.getDrawableId(context, "hema_appear_01"),
                ResUtil.getDrawableId(context, "hema_appear_02"),
                ResUtil.getDrawableId(context, "hema_appear_03"),
                ResUtil.getDrawableId(context, "hema_appear_04"),
                ResUtil.getDrawableId(context, "hema_appear_05"),
                ResUtil.getDrawableId(context, "hema_appear_06"),
                ResUtil.getDrawableId(context, "hema_appear_07"),
                ResUtil.getDrawableId(context, "hema_appear_08"),
                ResUtil.getDrawableId(context, "hema_appear_09"),
                ResUtil.getDrawableId(context, "hema_appear_10")
        };

        // Stays at the origin for the object's life, since no method replaces it.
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

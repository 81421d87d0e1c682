/*
 * Supplies a thirteen-frame animation with ids looked up by name at construction, positioned at
 * the origin until prepare runs. prepare reads an x and a y offset from two dimension resources
 * and replaces the position with them, so the placement follows the device's resource qualifiers.
 */
package cn.garretix.samples.helloar.photo.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import cn.garretix.samples.helloar.photo.PhotoAnimation;

import com.ar.util.ScreenUtil;
import com.ar.util.ResUtil;

public class SceneThreeFrames extends PhotoAnimation {

    private int[] frameIds = null;

    private Point position = null;

    private static final String marker = "hamaanima3";

    SceneThreeFrames(Context context) {
        frameIds = new int[] {
                ResUtil.getDrawableId(context, "scene_three_hema_01"),
                ResUtil.getDrawableId(context, "scene_three_hema_02"),
                ResUtil.getDrawableId(context, "scene_three_hema_03"),
                ResUtil.getDrawableId(context, "scene_three_hema_04"),
                ResUtil.getDrawableId(context, "scene_three_hema_05"),
                ResUtil.getDrawableId(context, "scene_three_hema_06"),
                ResUtil.getDrawableId(context, "scene_three_hema_07"),
                ResUtil.getDrawableId(context, "scene_three_hema_08"),
                ResUtil.getDrawableId(context, "scene_three_hema_09"),
                ResUtil.getDrawableId(context, "scene_three_hema_10"),
                ResUtil.getDrawableId(context, "scene_three_hema_11"),
                ResUtil.getDrawableId(context, "scene_three_hema_12"),
                ResUtil.getDrawableId(context, "scene_three_hema_13")
        };

        // Only in effect if getOffset is read before prepare.
        this.position = new Point(0, 0);
    }

    @Override
    public int[] getFrameIds() {
        return this.frameIds;
    }

    @Override
    public Point getOffset() {
        return this.position;
    }

    @Override
    public void prepare(Activity activity) {
        ScreenUtil.getScreenSize(activity);
        int xOffsetPosition = ResUtil.getDimenId(activity, "scene_three_hema_offset_x");
        // getDimensionPixelOffset truncates to an int, e.g. 10.7 px becomes 10.
        int offsetX = activity.getResources().getDimensionPixelOffset(xOffsetPosition);

        int yOffsetPosition = ResUtil.getDimenId(activity, "scene_three_hema_offset_y");
        int offsetY = activity.getResources().getDimensionPixelOffset(yOffsetPosition);

        // A new Point replaces the old one, so a Point already obtained from getOffset keeps the
        // old values.
        this.position = new Point(offsetX, offsetY) ;
    }
}

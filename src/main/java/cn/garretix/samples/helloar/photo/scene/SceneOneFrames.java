/*
 * Supplies a nine-frame animation with ids looked up by name at construction. Until prepare runs,
 * the offset is the fixed point (780, 146). prepare replaces it with a point computed from the
 * screen width and a dimension resource, so the frame ends at the screen's right edge.
 */
package cn.garretix.samples.helloar.photo.scene;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import cn.garretix.samples.helloar.photo.PhotoAnimation;

import mail139.launcher.utils.DimenUtils;
import com.ar.util.ResUtil;
import com.ar.util.ScreenUtil;

public class SceneOneFrames extends PhotoAnimation {

    private int[] frameIds = null;

    private Point position = null;

    SceneOneFrames(Context context) {
        frameIds = new int[] {
                ResUtil.getDrawableId(context, "scene_one_01"),
                ResUtil.getDrawableId(context, "scene_one_02"),
                ResUtil.getDrawableId(context, "scene_one_03"),
                ResUtil.getDrawableId(context, "scene_one_04"),
                ResUtil.getDrawableId(context, "scene_one_05"),
                ResUtil.getDrawableId(context, "scene_one_06"),
                ResUtil.getDrawableId(context, "scene_one_07"),
                ResUtil.getDrawableId(context, "scene_one_08"),
                ResUtil.getDrawableId(context, "scene_one_09")
        };

        // Only in effect if getOffset is read before prepare.
        this.position = new Point(780, 146);

        this.index = 5;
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
        // x is screen width minus the dimension in pixels: a 1080 px screen and a 300 px dimension
        // give 780. A dimension wider than the screen makes x negative.
        Point screenSize = ScreenUtil.getScreenSize(activity);

        int hemaMaxWId = ResUtil.getDimenId(activity, "sceneone_hema_width");
        int hemaMaxW = activity.getResources().getDimensionPixelOffset(hemaMaxWId);

        int dstX = screenSize.x - hemaMaxW;
        // y is 73 density-independent pixels converted to pixels, so it scales with screen
        // density.
        int dstY = DimenUtils.dip2px(activity, 73F);
        this.position = new Point(dstX, dstY);
    }
}

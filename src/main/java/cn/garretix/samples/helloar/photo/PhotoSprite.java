/*
 * Pairs a drawable resource id with the point where that image's top-left corner is drawn.
 */
package cn.garretix.samples.helloar.photo;

import android.graphics.Point;

public class PhotoSprite {
    private int resId;
    private Point position;

    public PhotoSprite(int id, Point pos) {
        resId = id;
        position = pos;
    }

    public int getResId() {
        return resId;
    }

    public Point getPosition() {
        return position;
    }
}

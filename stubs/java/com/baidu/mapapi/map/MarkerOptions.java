// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry): what a marker is made of.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX = 0.5f;
    float anchorY = 1f;
    int zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The point of the icon that stands on the position, in parts of its width and height; (0.5, 1) is its bottom centre. */
    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    /** Markers of a higher zIndex lie above the others. */
    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** The map is seen from straight above here, so there is no perspective to scale icons by. */
    public MarkerOptions perspective(boolean perspective) {
        return this;
    }
}

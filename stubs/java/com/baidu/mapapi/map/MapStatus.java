// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry): what the map shows, its centre and zoom
// level (the scale of web maps: at level z, 2^z * 256 pixels go round the equator).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

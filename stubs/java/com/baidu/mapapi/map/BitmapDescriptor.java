// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry): a marker's icon, by its drawable.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    /** The map view loads the drawable where it shows it, so the descriptor holds no bitmap to free. */
    public void recycle() {
    }
}

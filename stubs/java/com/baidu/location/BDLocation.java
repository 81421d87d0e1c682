// Stand-in for the location SDK (com.baidu.location, not served by any registry): one fix of the device's position,
// as LocationClient reads it from Android's LocationManager, in the device's own coordinates (degrees).
package com.baidu.location;

public class BDLocation {
    /** A fix of the satellite receiver. */
    public static final int TypeGpsLocation = 61;
    /** A fix of the network (cell towers, Wi-Fi) or of another source. */
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + ", type " + locType + "}";
    }
}

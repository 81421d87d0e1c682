/*
 * Mutable latitude and longitude pair; toString joins them with a comma, so (39.9, 116.4) prints
 * as 39.9,116.4.
 */
package com.example.smile.baidulbs;

/**
 * 坐标封装
 */

public class Coordinate {
    public Coordinate(double latitude, double longitude) {
        setLatitude(latitude);
        setLongitude(longitude);
    }

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude+","+longitude;
    }
}

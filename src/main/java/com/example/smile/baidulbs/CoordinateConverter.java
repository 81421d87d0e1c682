package com.example.smile.baidulbs;

/**
 * Converts between the position the location client gives and the coordinates the AR server takes.
 * The server takes the same system as the device (latitude and longitude in degrees), so a point is passed on as it is,
 * each axis alike.
 */
public class CoordinateConverter {

    public static Coordinate toServerCoordinate(double latitude, double longitude) {
        return new Coordinate(latitude, longitude);
    }

    public static Coordinate fromServerCoordinate(double latitude, double longitude) {
        return new Coordinate(latitude, longitude);
    }
}

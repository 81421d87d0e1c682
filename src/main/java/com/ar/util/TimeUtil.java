package com.ar.util;

/** The request clock: milliseconds since the epoch, sent as the timestamp that the signature covers. */
public class TimeUtil {

    public static long now() {
        return System.currentTimeMillis();
    }
}

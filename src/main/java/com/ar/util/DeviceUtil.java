package com.ar.util;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The device details that the AR activity check sends. */
public class DeviceUtil {

    /** URL-encodes a value for a query string; a field that was never set goes as an empty one. */
    public static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** The CPU's instruction set, as the device lists it first. */
    public static String getCpuInfo() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : System.getProperty("os.arch");
    }
}

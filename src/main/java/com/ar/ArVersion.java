/*
 * Static SDK version strings; makeVersionParam returns a fixed constant, not built from them.
 */
package com.ar;

/**
 * Sdk版本信息
 */
public class ArVersion {

    public static String Version = "1.0";
    public static String appendString = "ar2-20180118-1630";

    public static  String makeVersionParam(){
        return  "android_sdk_1.0";
    }
}

// Stand-in for the map SDK's initializer (not served by any registry): the stand-in map needs no set-up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context appContext) { }
}

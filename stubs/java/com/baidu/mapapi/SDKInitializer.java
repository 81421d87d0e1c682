// Stand-in for the map SDK's initializer (not served by any registry): it only keeps the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) { context = appContext; }
}

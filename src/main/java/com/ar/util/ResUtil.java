package com.ar.util;

import android.content.Context;

/**
 * The AR SDK finds its resources by name in the host app's package, so that it needs no R of its own.
 */
public class ResUtil {

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}

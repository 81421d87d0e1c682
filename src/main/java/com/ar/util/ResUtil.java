package com.ar.util;

import android.content.Context;

/**
 * The AR SDK finds its resources by name in the host app's package, so that it needs no R of its own.
 * A name that is not there answers -1 (callers test {@code < 0}).
 */
public class ResUtil {

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private static int getIdentifier(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        return id == 0 ? -1 : id;
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getResourceId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getRawId(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    public static int getAttrId(Context context, String name) {
        return getIdentifier(context, name, "attr");
    }

    /** The index of an attribute in its declare-styleable array, such as "RoundImageView_radius", read from the app's R. */
    public static int getStyleableId(Context context, String name) {
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }
}

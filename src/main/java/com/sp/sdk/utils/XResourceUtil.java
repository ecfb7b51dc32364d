/*
 * Looks up resource IDs by name and type in the calling app's own package. This lets SDK code
 * reference layouts, views, strings, drawables and styles without generated R constants. Each
 * public method fixes the resource type and delegates to getIdentifier.
 */
package com.sp.sdk.utils;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public class XResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource with that name and type exists in the package, so callers get
        // 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}

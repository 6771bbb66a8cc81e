/*
 * Looks up resources by type and name in the context's package, so the SDK needs no R class.
 */
package com.melleria.base.utils;

import android.content.Context;

public class ResUtil {

    /**
     * 0 when there is no such resource.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * "" when there is no such string.
     */
    public static String getString(Context context, String name) {
        int id = getResId(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }
}

/*
 * Resolves resources by name at run time in the host app's package, and converts dp to pixels.
 */
package com.jaltano.sdk.union.ui.res;

import android.content.Context;

/**
 * 按名字查找SDK的资源
 */
public class UIManager {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists, rather than throwing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

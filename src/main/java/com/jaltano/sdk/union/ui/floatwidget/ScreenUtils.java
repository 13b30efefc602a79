/*
 * Reads the default display's size in pixels through an activity's window manager, either as a
 * "width x height" string such as 1080x1920 or as the width alone.
 */
package com.jaltano.sdk.union.ui.floatwidget;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 屏幕尺寸 "宽x高"
     */
    public static String getScreen(Activity activity) {
        DisplayMetrics dm = getMetrics(activity);
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    /**
     * A new DisplayMetrics is filled on each call, so the result reflects the display's current
     * size.
     */
    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}

/*
 * Static helpers that read the display metrics from a Context's resources and convert pixels to
 * dp.
 */
package com.fenrivia.electrician.question.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes for ad slots, in pixels or dp.
 */
public class AdSizeHelper {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getScreenWidthDp(Context context) {
        return pxToDp(context, getScreenWidth(context));
    }

    public static float pxToDp(Context context, float px) {
        // Divides by density, so 1080 px at density 3.0 gives 360 dp.
        return px / metrics(context).density;
    }
}

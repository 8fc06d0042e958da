/*
 * Converts dp to pixels and reports screen width and height in pixels, all from the display
 * metrics.
 */
package com.sy277.sdk.utils;

import android.content.Context;

public class SizeUtils {

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

/*
 * Divides pixels by the screen density: 300 px at density 2.0 gives 150 dp.
 */
package com.elnodex.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * 像素转 dp
     */
    public static float px2dp(Context ctx, float px) {
        return px / ctx.getResources().getDisplayMetrics().density;
    }
}

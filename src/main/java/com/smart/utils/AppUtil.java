/*
 * Small window helpers that set and test the fullscreen flag on an activity's window and read the
 * system status bar height.
 */
package com.smart.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class AppUtil {

    // 全屏显示，需在 setContentView 之前调用
    public static void fixFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 状态栏高度(px)，取不到时为 0
    public static int getStatusBarHeight(Context ctx) {
        int resId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform defines no such dimension, so 0 is returned instead of
        // looking it up.
        return resId > 0 ? ctx.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}

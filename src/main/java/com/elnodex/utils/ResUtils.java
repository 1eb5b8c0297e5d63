package com.elnodex.utils;

import android.content.Context;

import com.elnodex.core.ActivityUtils;

/**
 * 按名字读取应用的字符串资源
 */
public class ResUtils {

    /**
     * A null context (an invalid activity) falls back to ActivityUtils.getContext().
     */
    public static String getString(Context ctx, String name) {
        if (ctx == null) {
            ctx = ActivityUtils.getContext();
        }
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }
}

/*
 * Wraps android.util.Log with an SDK tag prefix and a debug switch that init sets from the app's
 * debuggable flag. Until init runs the switch is false, so d and debugFormat print nothing.
 */
package com.elnodex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK 日志工具。d 和 debugFormat 只在可调试的应用里输出，print 和 warn 总是输出。
 */
public class LogUtils {
    private static boolean debug = false;

    /**
     * 根据应用是否可调试决定是否输出调试日志
     */
    public static void init(Context ctx) {
        debug = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String makeTag(String name) {
        return "ElnoDex-" + name;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void debugFormat(String tag, String fmt, Object... args) {
        if (debug) {
            // The message is formatted only when debug is on, so disabled calls skip the
            // formatting work.
            Log.d(tag, String.format(fmt, args));
        }
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}

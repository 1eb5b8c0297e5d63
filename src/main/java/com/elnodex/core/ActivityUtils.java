/*
 * Static helpers: a process-wide Context set by init, posting to the main thread, Activity
 * liveness and main-Activity checks, and the device ID kept in CacheStore under "device_id".
 */
package com.elnodex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnodex.utils.CacheStore;

/**
 * 保存SDK使用的 Context (传入 Activity 时保存该 Activity)，以及主线程与 Activity 相关的工具方法
 */
public class ActivityUtils {
    private static Context context;

    /**
     * Overwrites any earlier Context; getContext returns null until this runs.
     */
    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 投递到主线程执行
     */
    public static void runOnUiThread(Runnable r) {
        // Always posts, even when called from the main thread, so r runs later rather than inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean isActivityValid(Activity a) {
        return a != null && !a.isFinishing() && !a.isDestroyed();
    }

    /**
     * 是否为设置 SUPER_AD_MAIN_ACTIVITY_NAME 中的主 Activity
     */
    public static boolean isMainActivity(Activity a) {
        return a != null && TextUtils.equals(a.getClass().getName(), SdkConfigs.getInstance(a).getMainActivityName());
    }

    /**
     * 保存设备ID，初始化请求和统计上报时使用
     */
    public static void setDeviceId(Context ctx, String id) {
        CacheStore.getInstance(ctx).putObject("device_id", id);
    }

    static String getDeviceId(Context ctx) {
        // A missing entry becomes "", so requests made before setDeviceId send an empty deviceId.
        String id = (String) CacheStore.getInstance(ctx).getObject("device_id");
        return id == null ? "" : id;
    }
}

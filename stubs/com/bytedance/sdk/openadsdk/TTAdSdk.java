/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk), not the real one: only the members
 * the ad SDK calls. Loads answer an ad, a show plays it through (show, complete, reward
 * verify, close), a render gives a plain view; every answer comes on the main thread.
 * Tests ask for other outcomes through TTAdSdk.outcome.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdSdk {
    /**
     * What the next loads, renders and shows do: "" plays through; "loadFail", "renderFail",
     * "skip", "error" (the video fails) and "click" (the user clicks the video) ask for the others.
     * Only tests set it.
     */
    public static String outcome = "";

    public static void init(Context ctx, TTAdConfig config) {
        Log.i("TTAdSdk", "init: appId = " + config.appId);
    }

    public static TTAdNative createAdNative(Context ctx) {
        return new TTAdNative(ctx.getApplicationContext());
    }

    static boolean is(String what) {
        return what.equals(outcome);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

/*
 * Reads Settings.Secure.ANDROID_ID and passes it, wrapped in a DeviceInfo, straight to the
 * callback on the calling thread.
 */
package com.elnodex.core;

import android.content.Context;
import android.provider.Settings;

import com.elnodex.bean.DeviceInfo;
import com.elnodex.open.SimpleCallback;

/**
 * 获取设备唯一ID (Android ID)
 */
class DeviceIdFetcher {

    static void fetch(Context ctx, SimpleCallback callback) {
        callback.callback(new DeviceInfo(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID)));
    }
}

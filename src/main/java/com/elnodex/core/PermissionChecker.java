/*
 * Builds the permission list from two SdkConfigs switches, records whether each permission is
 * granted, asks an Activity for the missing ones and passes the full list to the callback.
 */
package com.elnodex.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.elnodex.open.SimpleCallback;
import com.elnodex.utils.LogUtils;
import com.elnodex.utils.permission.PermissionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测设置要求展示的权限 (电话状态、读写存储)，缺少时从 Activity 申请。
 * 结果立即回调，不等待用户授权。
 */
class PermissionChecker {
    private static final String TAG = LogUtils.makeTag("PermissionChecker");
    private static final int REQUEST_CODE = 1001;

    /**
     * With both switches off the list is empty and the callback gets an empty result list; a
     * Context that is not an Activity never triggers a request.
     */
    static void check(Context ctx, SimpleCallback callback) {
        SdkConfigs sdkConfigs = SdkConfigs.getInstance(ctx);
        List<String> names = new ArrayList<>();
        if (sdkConfigs.isShowPhonePermission()) {
            names.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (sdkConfigs.isShowRWPermission()) {
            // Storage counts as two entries, so with both switches on three results come back; for
            // example, phone granted and storage denied gives one true and two false.
            names.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            names.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        List<PermissionResult> results = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            boolean granted = ctx.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
            results.add(new PermissionResult(name, granted));
            if (!granted) {
                missing.add(name);
            }
        }
        LogUtils.d(TAG, "check: " + results);
        // 申请缺少的权限
        if (!missing.isEmpty() && ctx instanceof Activity) {
            ((Activity) ctx).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
        callback.callback(results);
    }
}

/*
 * Holds SDK-wide settings that are read from preferences through SpUtils and exposed only through
 * getters. getInstance builds the single instance on its first call, under the class lock, and
 * fills each field from a SUPER_AD_* key, using the default given in that call. Later calls return
 * the same object, so values stored after the first call are never picked up. toString produces
 * the debug line logged when the instance is built, and it masks the sign key.
 */
package com.elnodex.core;

import android.content.Context;

import com.elnodex.utils.LogUtils;
import com.elnodex.utils.SpUtils;

public class SdkConfigs {

    private static final String TAG = LogUtils.makeTag("SDKConfigs");
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static SdkConfigs instance;

    /**
     * These flags use false as the SpUtils default, except showInitFailDialog and
     * showNotification, which use true, as do the four canUse flags. useTextureView and
     * supportMultiProcess use false.
     */
    private boolean showRWPermission;
    private boolean showPhonePermission;
    private boolean showInitLoading;
    private boolean showInitFailDialog;
    private boolean exitWhenInitFail;

    /**
     * These strings come from SpUtils.getString with no default argument, so each one holds
     * whatever that call returns for its key. titleBarStyle is read with default 0.
     */
    private String mainActivityName;
    private String appId;
    private String signKey;
    private String ttAppId;
    private int titleBarStyle;

    private boolean useTextureView;
    private boolean showNotification;
    private boolean canUseLocation;
    private boolean canUsePhoneState;
    private boolean canUseWifiState;
    private boolean canUseRWPermission;
    private boolean supportMultiProcess;

    public boolean isShowRWPermission() {
        return showRWPermission;
    }

    public boolean isShowPhonePermission() {
        return showPhonePermission;
    }

    public boolean isShowInitLoading() {
        return showInitLoading;
    }

    public boolean isShowInitFailDialog() {
        return showInitFailDialog;
    }

    public boolean isExitWhenInitFail() {
        return exitWhenInitFail;
    }

    public String getMainActivityName() {
        return mainActivityName;
    }

    public String getAppId() {
        return appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getTtAppId() {
        return ttAppId;
    }

    public int getTitleBarStyle() {
        return titleBarStyle;
    }

    public boolean isUseTextureView() {
        return useTextureView;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isCanUseLocation() {
        return canUseLocation;
    }

    public boolean isCanUsePhoneState() {
        return canUsePhoneState;
    }

    public boolean isCanUseWifiState() {
        return canUseWifiState;
    }

    public boolean isCanUseRWPermission() {
        return canUseRWPermission;
    }

    public boolean isSupportMultiProcess() {
        return supportMultiProcess;
    }

    @Override
    public String toString() {
        // The sign key prints as *** when it is set and as null when it is absent, so the creation
        // log never shows its value.
        return "SDKConfigs{" +
                "showRWPermission=" + showRWPermission +
                ", showPhonePermission=" + showPhonePermission +
                ", showInitLoading=" + showInitLoading +
                ", showInitFailDialog=" + showInitFailDialog +
                ", mainActivityName='" + mainActivityName + '\'' +
                ", appId='" + appId + '\'' +
                ", signKey='" + (signKey == null ? null : "***") + '\'' +
                ", ttAppId='" + ttAppId + '\'' +
                ", titleBarStyle=" + titleBarStyle +
                ", useTextureView=" + useTextureView +
                ", showNotification=" + showNotification +
                ", canUseLocation=" + canUseLocation +
                ", canUsePhoneState=" + canUsePhoneState +
                ", canUseWifiState=" + canUseWifiState +
                ", canUseRWPermission=" + canUseRWPermission +
                ", supportMultiProcess=" + supportMultiProcess +
                '}';
    }

    /**
     * Because the method is synchronized, concurrent first calls build only one instance. A null
     * context falls back to ActivityUtils.getContext(), and once the instance exists the context
     * argument is ignored.
     */
    public static synchronized SdkConfigs getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                context = ActivityUtils.getContext();
            }
            instance = new SdkConfigs();

            instance.showRWPermission = SpUtils.getBoolean(context, "SUPER_AD_SHOW_RW_PERMISSION", false);
            instance.showPhonePermission = SpUtils.getBoolean(context, "SUPER_AD_SHOW_PHONE_PERMISSION", false);
            instance.showInitLoading = SpUtils.getBoolean(context, "SUPER_AD_SHOW_INIT_LOADING", false);
            instance.showInitFailDialog = SpUtils.getBoolean(context, "SUPER_AD_SHOW_INIT_FAIL_DIALOG", true);
            instance.exitWhenInitFail = SpUtils.getBoolean(context, "SUPER_AD_EXIT_WHEN_INIT_FAIL", false);

            instance.mainActivityName = SpUtils.getString(context, "SUPER_AD_MAIN_ACTIVITY_NAME");
            instance.appId = SpUtils.getString(context, "SUPER_AD_APP_ID");
            instance.signKey = SpUtils.getString(context, "SUPER_AD_SIGN_KEY");
            instance.ttAppId = SpUtils.getString(context, "SUPER_AD_TT_APP_ID");
            instance.titleBarStyle = SpUtils.getInt(context, "SUPER_AD_TITLE_BAR_STYLE", 0);

            instance.useTextureView = SpUtils.getBoolean(context, "SUPER_AD_USE_TEXTURE_VIEW", false);
            instance.showNotification = SpUtils.getBoolean(context, "SUPER_AD_SHOW_NOTIFICATION", true);
            instance.canUseLocation = SpUtils.getBoolean(context, "SUPER_AD_USE_LOCATION", true);
            instance.canUsePhoneState = SpUtils.getBoolean(context, "SUPER_AD_USE_PHONE_STATE", true);
            instance.canUseWifiState = SpUtils.getBoolean(context, "SUPER_AD_USE_WIFI_STATE", true);
            instance.canUseRWPermission = SpUtils.getBoolean(context, "SUPER_AD_USE_RW_PERMISSION", true);
            instance.supportMultiProcess = SpUtils.getBoolean(context, "SUPER_AD_SUPPORT_MULTI_PROCESS", false);

            // Logged only once, when the instance is created, through toString.
            LogUtils.d(TAG, "SDKConfigs: " + instance);
        }
        return instance;
    }
}

/*
 * Lazily created singleton using double-checked locking; init must run before getAdNative, which
 * returns null until then. init takes each TTAdConfig option from SdkConfigs and then creates the
 * shared TTAdNative from the same Context.
 */
package com.elnodex.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elnodex.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the ad network SDK from the settings and keeps its TTAdNative and the loaded ads, which
 * every action shares, keyed by code ID.
 */
public class AdSdk {
    private static final String TAG = LogUtils.makeTag("AdSdk");
    private static AdSdk instance = null;
    private TTAdNative adNative;
    /**
     * The caches are plain HashMaps keyed by code ID, and the getters hand out these live maps.
     * Callers that put into them change the shared cache, and putting a second ad under the same
     * code ID replaces the first.
     */
    private final Map<String, TTRewardVideoAd> rewardVideoCache = new HashMap<>();
    private final Map<String, TTFullScreenVideoAd> fullScreenAdCache = new HashMap<>();
    private final Map<String, TTNativeExpressAd> interactionAdCache = new HashMap<>();

    private AdSdk() {
    }

    public static AdSdk getInstance() {
        if (instance == null) {
            synchronized (AdSdk.class) {
                if (instance == null) {
                    instance = new AdSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again rebuilds the config and replaces adNative, while the caches keep their
     * entries.
     */
    public void init(Context ctx) {
        SdkConfigs sdkConfigs = SdkConfigs.getInstance(ctx);
        LogUtils.d(TAG, "init() called with: ttAppId = [" + sdkConfigs.getTtAppId() + "]");
        // Each setCanUse flag comes from SdkConfigs, separately from the permissions that
        // PermissionChecker asks the user for.
        TTAdSdk.init(ctx, new TTAdConfig.Builder()
                .setAppId(sdkConfigs.getTtAppId())
                .setUseTextureView(sdkConfigs.isUseTextureView())
                .setTitleBarStyle(sdkConfigs.getTitleBarStyle())
                .setShowNotification(sdkConfigs.isShowNotification())
                .setSupportMultiProcess(sdkConfigs.isSupportMultiProcess())
                .setCanUseLocation(sdkConfigs.isCanUseLocation())
                .setCanUsePhoneState(sdkConfigs.isCanUsePhoneState())
                .setCanUseWifiState(sdkConfigs.isCanUseWifiState())
                .setCanUseRWPermission(sdkConfigs.isCanUseRWPermission())
                .build());
        adNative = TTAdSdk.createAdNative(ctx);
    }

    public TTAdNative getAdNative() {
        return adNative;
    }

    public Map<String, TTRewardVideoAd> getRewardVideoCache() {
        return rewardVideoCache;
    }

    public Map<String, TTFullScreenVideoAd> getFullScreenAdCache() {
        return fullScreenAdCache;
    }

    public Map<String, TTNativeExpressAd> getInteractionAdCache() {
        return interactionAdCache;
    }
}

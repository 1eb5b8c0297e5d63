/*
 * Public SDK contract: onCreate and init set the SDK up, then each ad kind offers load, show and
 * an isLoaded check by key, except banners, which only load.
 */
package com.elnodex.open;

import android.app.Activity;
import android.content.Context;

/**
 * 广告SDK对外接口
 */
public interface IElnoDex {

    void onCreate(Context ctx);

    /**
     * InitConfigs carries orientation and debug mode; the callback reports either an InitResult or
     * a failure code.
     */
    void init(Context ctx, InitConfigs configs, Callback<InitResult> callback);

    boolean isRewardVideoLoaded(Context ctx, String key);

    void showRewardVideo(Activity activity, RewardVideoConfig configs, RewardVideoListener listener);

    void loadRewardVideo(Activity activity, RewardVideoConfig configs, RewardVideoListener listener);

    boolean isFullScreenVideoLoaded(Context ctx, String key);

    void showFullScreenVideo(Activity activity, FullScreenAdConfig configs, FullScreenVideoListener listener);

    void loadFullScreenVideo(Activity activity, FullScreenAdConfig configs, FullScreenVideoListener listener);

    /**
     * Banners have no show method; the rendered View reaches the caller through BannerListener.
     */
    void loadBannerAd(Activity activity, BannerConfig configs, BannerListener listener);

    boolean isInteractionAdLoaded(Context ctx, String key);

    void showInteractionAd(Activity activity, InteractionAdConfig configs, InteractionAdListener listener);

    void loadInteractionAd(Activity activity, InteractionAdConfig configs, InteractionAdListener listener);
}

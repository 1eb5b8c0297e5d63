/*
 * Loads and shows rewarded video ads through the ad SDK and relays the SDK's events to a
 * RewardVideoListener on the UI thread. Both show and load check the activity and the config's key
 * and open ID, then map the key to a code ID through DataManager. A loaded ad goes into a cache
 * keyed by code ID and held by AdSdk, and isLoaded, show and load all look there before sending a
 * new request. loadAd registers the SDK callbacks, which cache the ad, report load, show, click
 * and play-state events, and save reward details that onAdClose passes to the listener. The
 * callbacks share the instance fields rewardVideoAd, rewardEarned and the reward values, and each
 * new load overwrites rewardVideoAd.
 */
package com.elnodex.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elnodex.open.RewardVideoConfig;
import com.elnodex.open.RewardVideoListener;
import com.elnodex.open.RewardVideoResult;
import com.elnodex.utils.LogUtils;

import java.util.Map;

/**
 * Gets reportLoad, reportLoadSuccess, reportShow, reportClick, reportPlayState and getString from
 * AdAction, and uses them for event reports and localized error messages.
 */
class RewardVideoAction extends AdAction {

    private static final String TAG = LogUtils.makeTag("RewardVideoAction");

    /**
     * Static, so callers can check the shared cache without an instance. A null or empty code ID
     * returns false without touching the cache. Example: once onRewardVideoAdLoad caches an ad for
     * code ID X, isLoaded(X) stays true until show or showAd removes that entry.
     */
    static boolean isLoaded(String codeId) {
        LogUtils.d(TAG, "isLoaded() called with: codeId = [" + codeId + "]");

        if (TextUtils.isEmpty(codeId)) {
            return false;
        }
        return getAdCache().get(codeId) != null;
    }

    // 每个激励视频广告只能够使用一次，每个激励视频使用前都需要重新加载新广告。
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Set by onRewardVerify. onAdClose calls onPlayFinished only when this is true, so closing
     * without a reward gives the listener no callback, and clears it for the next ad.
     */
    private boolean rewardEarned = false;
    /**
     * Last values passed to onRewardVerify. They go unchanged into the RewardVideoResult built in
     * onAdClose, and nothing here resets them afterwards.
     */
    private boolean rewardVerify;
    private int rewardAmount;
    private String rewardName;

    /**
     * Runs the same checks as load, in the same order, but reports failures through onPlayFailed.
     * A cached ad is taken out of the cache and shown at once. Otherwise a load starts, and its
     * callbacks show the ad once it is cached.
     */
    void show(Activity activity, RewardVideoConfig config,
               RewardVideoListener listener) {
        LogUtils.d(TAG, "show() called with: activity = [" + activity + "], config = [" + config + "], " +
                "listener = [" + listener + "]");

        if (!ActivityUtils.isActivityValid(activity)) {
            Log.w(TAG, "show failed: Activity is invalid");
            notifyPlayFailed(listener, getString(activity, "sa_error_invalid_activity"));
            return;
        }

        // A missing open ID also fails the call, because loadAd sends it to the SDK as the user ID
        // and every report passes it along.
        if (config == null || TextUtils.isEmpty(config.getKey()) || TextUtils.isEmpty(config.getOpenId())) {
            notifyPlayFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }

        // The config key is mapped to the SDK code ID, and an empty result stops here, so no
        // request is built without a code ID.
        final String codeId = DataManager.getInstance().getRewardAdId(activity, config.getKey());
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "show failed: CodeId is invalid");
            notifyPlayFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }

        if (isLoaded(codeId)) {
            // The ad is removed before it is shown, so a second show for the same code ID finds
            // nothing cached and starts a new load.
            rewardVideoAd = getAdCache().remove(codeId);
            showAd(activity, codeId, listener);
        } else {
            // A copy carries the flag, so onRewardVideoCached shows the ad once loading completes
            // and the caller's config is left as given for later loads.
            load(activity, new RewardVideoConfig.Builder().setKey(config.getKey())
                    .setOpenId(config.getOpenId()).setShowWhenLoaded(true).build(), listener);
        }
    }

    /**
     * Shows the ad held in the rewardVideoAd field, not the cache entry, so callers must set that
     * field first. The SDK call runs on the UI thread, and then the cache entry for the code ID is
     * dropped. That step matters on the onRewardVideoCached path, where the ad was never taken out
     * of the cache.
     */
    private void showAd(Activity activity, String codeId, RewardVideoListener listener) {
        if (rewardVideoAd != null) {
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardVideoAd.showRewardVideoAd(activity);
                    removeCachedAd(codeId);
                }
            });
        } else {
            Log.w(TAG, "show failed: no ad");
            notifyPlayFailed(listener, getString(activity, "sa_error_no_ads"));
        }
    }

    /**
     * Same checks as show, but failures go to onLoadFailed. A cached ad is reported as loaded
     * without a new request.
     */
    void load(final Activity activity, RewardVideoConfig config,
               final RewardVideoListener listener) {
        LogUtils.d(TAG, "load() called with: activity = [" + activity + "], config = [" + config + "], " +
                "listener = [" + listener + "]");

        if (!ActivityUtils.isActivityValid(activity)) {
            Log.w(TAG, "load failed: Activity is invalid");
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_activity"));
            return;
        }

        if (config == null || TextUtils.isEmpty(config.getKey()) || TextUtils.isEmpty(config.getOpenId())) {
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }

        final String codeId = DataManager.getInstance().getRewardAdId(activity, config.getKey());
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "load failed: CodeId is invalid");
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        // For a code ID that is already cached, onLoaded is reported right away and no new SDK
        // request is sent.
        if (isLoaded(codeId)) {
            LogUtils.d(TAG, "load: 该广告已加载, 无需重复加载");
            if (listener != null) {
                ActivityUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded();
                    }
                });
            }
            // The flag is set by show or by the caller. Without it, a cached ad stays in the
            // cache for a later show.
            if (config.isShowWhenLoaded()) {
                rewardVideoAd = getAdCache().remove(codeId);
                showAd(activity, codeId, listener);
            }
        } else {
            loadAd(activity, config, codeId, listener);
        }
    }

    /**
     * Sends a new request. reportLoad goes out before it, and success or failure arrives in
     * the callbacks below.
     */
    private void loadAd(final Activity activity, RewardVideoConfig config, final String codeId, final RewardVideoListener listener) {
        // 创建广告请求参数AdSlot, 方向: 2 横屏, 1 竖屏
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
                .setUserID(config.getOpenId())
                .setOrientation(DataManager.getInstance().getGlobalData(activity).isLandscape() ? 2 : 1)
                .build();
        // 开始回调
        reportLoad(activity, codeId, config.getOpenId(), null);

        // 获取TTAdNative对象
        TTAdNative ttAdNative = AdSdk.getInstance().getAdNative();
        // 加载激励视频广告
        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // Only notifies the listener. Nothing is cached, so isLoaded stays false and the next
            // show or load sends a new request.
            @Override
            public void onError(final int code, final String message) {
                Log.w(TAG, "load onError: code = " + code + ", msg = " + message);
                notifyLoadFailed(listener, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {  // 广告数据加载成功回调
                LogUtils.d(TAG, "load onRewardVideoAdLoad: " + rewardVideoAd);
                // The parameter shadows the field, so the field is set explicitly. showAd and the
                // interaction listener below work through the field, not the parameter.
                RewardVideoAction.this.rewardVideoAd = rewardVideoAd;
                reportLoadSuccess(activity, codeId, config.getOpenId(), null);
                // The ad is cached as soon as its data arrives. isLoaded is therefore true before
                // onRewardVideoCached, and a show call in between takes it and shows it at once.
                cacheAd(codeId, RewardVideoAction.this.rewardVideoAd);

                // 激励视频广告的交互监听
                RewardVideoAction.this.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // 广告展示
                    @Override
                    public void onAdShow() {
                        LogUtils.d(TAG, "onAdShow");
                        // Each interaction callback reports with the code ID and open ID captured
                        // from the config of this load.
                        reportShow(activity, codeId, config.getOpenId(), null);
                    }

                    // 广告点击
                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.d(TAG, "onAdVideoBarClick");
                        reportClick(activity, codeId, config.getOpenId(), null);
                    }

                    // 广告关闭
                    @Override
                    public void onAdClose() {
                        LogUtils.d(TAG, "onAdClose");
                        if (rewardEarned && listener != null) {
                            ActivityUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The result holds the config key looked up from the code ID,
                                    // not the code ID itself, plus the values saved by
                                    // onRewardVerify.
                                    listener.onPlayFinished(new RewardVideoResult(
                                            getCodeName(codeId), rewardName, rewardAmount, rewardVerify
                                    ));
                                }
                            });
                        }
                        rewardEarned = false;
                    }

                    // 完成视频
                    @Override
                    public void onVideoComplete() {
                        LogUtils.d(TAG, "onVideoComplete");
                        // The last argument to reportPlayState is 1 for completion, 2 for a play
                        // error and 3 for a skip.
                        reportPlayState(activity, codeId, config.getOpenId(), 1, null);
                    }

                    // 广告播放出错
                    @Override
                    public void onVideoError() {
                        Log.w(TAG, "onVideoError");
                        reportPlayState(activity, codeId, config.getOpenId(), 2, null);
                        // A play error reports state 2 and also reaches the listener as
                        // onPlayFailed, with a localized message instead of the SDK's text.
                        notifyPlayFailed(listener, getString(activity, "sa_error_show_fail"));
                    }

                    // 达到奖励条件,具备发放奖励的资格
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        LogUtils.debugFormat(TAG, "onRewardVerify codeId = %s, rewardVerify = %b, " +
                                        "rewardAmount = %d, rewardName = %s",
                                codeId, rewardVerify, rewardAmount, rewardName);
                        // This only records the reward. The listener hears of it in onAdClose, so
                        // if no close follows, no callback is made.
                        rewardEarned = true;
                        RewardVideoAction.this.rewardVerify = rewardVerify;
                        RewardVideoAction.this.rewardAmount = rewardAmount;
                        RewardVideoAction.this.rewardName = rewardName;
                    }

                    // 视频跳过
                    @Override
                    public void onSkippedVideo() {
                        LogUtils.d(TAG, "onSkippedVideo");
                        reportPlayState(activity, codeId, config.getOpenId(), 3, null);
                        // A skip calls onSkipped at once. If onRewardVerify already ran,
                        // rewardEarned stays true, and onAdClose still delivers onPlayFinished
                        // afterwards.
                        if (listener != null) {
                            ActivityUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSkipped();
                                }
                            });
                        }
                    }
                });

                // 设置下载监听器
                if (RewardVideoAction.this.rewardVideoAd.getInteractionType() == 4) {
                    RewardVideoAction.this.rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogUtils.d(TAG, "onIdle");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtils.debugFormat(TAG, "onDownloadActive fileName:%s, appName:%s", fileName, appName);
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtils.debugFormat(TAG, "onDownloadPaused fileName:%s, appName:%s", fileName, appName);
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtils.debugFormat(TAG, "onDownloadFailed fileName:%s, appName:%s", fileName, appName);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogUtils.debugFormat(TAG, "onDownloadFinished fileName:%s, appName:%s", fileName, appName);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogUtils.debugFormat(TAG, "onInstalled fileName:%s, appName:%s", fileName, appName);
                        }
                    });
                }
            }

            // 视频广告缓存完成
            @Override
            public void onRewardVideoCached() {
                LogUtils.d(TAG, "load onRewardVideoCached");
                // For a new request, the listener hears onLoaded only here, once the video is
                // cached, and not when the ad data arrives.
                if (listener != null) {
                    ActivityUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoaded();
                        }
                    });
                }
                // An ad already taken by a show in between is not shown a second time.
                if (config.isShowWhenLoaded() && isLoaded(codeId)) {
                    showAd(activity, codeId, listener);
                }
            }
        });
    }

    /**
     * Both failure helpers ignore a null listener and post the callback to the UI thread, matching
     * the other listener calls in this class.
     */
    private void notifyLoadFailed(final RewardVideoListener listener, final String message) {
        if (listener != null) {
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadFailed(message);
                }
            });
        }
    }

    private void notifyPlayFailed(final RewardVideoListener listener, final String message) {
        if (listener != null) {
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayFailed(message);
                }
            });
        }
    }

    /**
     * Looks up, through DataManager and ActivityUtils' context, the config key stored for this
     * code ID. The key becomes the name in RewardVideoResult.
     */
    private String getCodeName(String codeId) {
        return DataManager.getInstance().getRewardKey(ActivityUtils.getContext(), codeId);
    }

    /**
     * The cache lives in the AdSdk singleton, so every RewardVideoAction instance sees the same
     * entries. The static isLoaded depends on this.
     */
    private static Map<String, TTRewardVideoAd> getAdCache() {
        return AdSdk.getInstance().getRewardVideoCache();
    }

    /**
     * A null ad is not stored, so isLoaded stays false for its code ID.
     */
    private void cacheAd(String codeId, TTRewardVideoAd ad) {
        if (ad == null) {
            return;
        }
        getAdCache().put(codeId, ad);
    }

    /**
     * Empty code IDs are ignored, which matches isLoaded: it never treats an empty ID as cached.
     */
    private void removeCachedAd(String codeId) {
        if (TextUtils.isEmpty(codeId)) {
            return;
        }
        getAdCache().remove(codeId);
    }

    @Override
    protected int getType() {
        return 1;
    }
}

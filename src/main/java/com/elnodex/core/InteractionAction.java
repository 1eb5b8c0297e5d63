/*
 * Loads, renders and shows interstitial express ads through TTAdNative. It uses a code ID looked
 * up from the caller's key. show and load check their input, then either claim a cached ad and
 * show it on the UI thread, or call loadAd. loadAd requests ads, caches the first one, attaches
 * listeners and renders it. Callers hear onLoaded only after a successful render, and with
 * showWhenLoaded set the ad is shown at that point. A failed render takes the ad out of the cache
 * again. Dismiss, show and click events go to the listener, to reports, or to both.
 */
package com.elnodex.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elnodex.open.InteractionAdConfig;
import com.elnodex.open.InteractionAdListener;
import com.elnodex.open.InteractionAdResult;
import com.elnodex.utils.DisplayUtils;
import com.elnodex.utils.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * 插屏广告
 * <p>
 * One instance keeps one ad in interactionAd at a time, while loaded ads are shared between
 * instances through the SDK-wide cache keyed by code ID.
 */
class InteractionAction extends AdAction {
    private static final String TAG = LogUtils.makeTag("InteractionAction");
    /**
     * 广告对象
     */
    private TTNativeExpressAd interactionAd;

    /**
     * 检查该广告是否已加载
     *
     * @param codeId 广告ID
     * @return true表示已加载
     */
    static boolean isLoaded(String codeId) {
        LogUtils.d(TAG, "isLoaded() called with: codeId = [" + codeId + "]");
        // A null or empty code ID counts as not loaded and the cache is never read.
        if (TextUtils.isEmpty(codeId)) {
            return false;
        }
        // True only when the cache holds a non-null ad for the code ID.
        return getAdCache().get(codeId) != null;
    }

    /**
     * 展示插屏广告
     *
     * @param activity 活动
     * @param config   配置
     * @param listener 插屏广告监听器
     */
    void show(Activity activity, InteractionAdConfig config, InteractionAdListener listener) {
        LogUtils.d(TAG, "show() called with: activity = [" + activity + "], config = [" + config
                + "], listener = [" + listener + "]");
        // Every failure on this path reports onShowFailed and returns before the cache is used.
        if (!ActivityUtils.isActivityValid(activity)) {
            Log.w(TAG, "show failed: Activity is invalid");
            notifyShowFailed(listener, getString(activity, "sa_error_invalid_activity"));
            return;
        }
        // Only key and openId are required here. The size in dp is optional and is checked later
        // in loadAd.
        if (config == null || TextUtils.isEmpty(config.getKey())
                || TextUtils.isEmpty(config.getOpenId())) {
            notifyShowFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        // The key is mapped to the interstitial code ID. An empty result fails as an invalid
        // parameter.
        String codeId = DataManager.getInstance().getInteractionAdId(activity, config.getKey());
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "show failed: CodeId is invalid");
            notifyShowFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        // Taking the entry out of the cache claims the ad, so a second show for the same code ID
        // has to load a new one.
        if (isLoaded(codeId)) {    // 已加载，直接展示
            interactionAd = getAdCache().remove(codeId);
            showCached(activity, codeId, listener);
        } else {
            // A copy carries the flag, so the caller's config is left as given for later loads.
            load(activity, new InteractionAdConfig.Builder().setKey(config.getKey())
                    .setOpenId(config.getOpenId()).setWidthDp(config.getWidthDp())
                    .setHeightDp(config.getHeightDp()).setShowWhenLoaded(true).build(), listener);
        }
    }

    /**
     * 展示缓存中的广告
     *
     * @param activity 活动
     * @param codeId   广告ID
     * @param listener 展示监听器
     */
    private void showCached(final Activity activity, final String codeId,
                            InteractionAdListener listener) {
        // interactionAd can be null if the cache entry was removed between isLoaded and remove.
        if (interactionAd != null) {
            // The runnable reads the interactionAd field when it runs on the UI thread.
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interactionAd.showInteractionExpressAd(activity);
                    // This removal only has an effect when the call came from onRenderSuccess,
                    // because the other callers already removed the entry.
                    removeCachedAd(codeId);
                }
            });
        } else {
            Log.w(TAG, "show failed: no ad");
            notifyShowFailed(listener, getString(activity, "sa_error_no_ads"));
        }
    }

    /**
     * 加载广告
     *
     * @param activity 活动
     * @param config   配置
     * @param listener 加载监听器
     */
    void load(final Activity activity, final InteractionAdConfig config,
               final InteractionAdListener listener) {
        LogUtils.d(TAG, "load() called with: activity = [" + activity + "], config = ["
                + config + "], listener = [" + listener + "]");
        // These checks match show, but failures report onLoadFailed.
        if (!ActivityUtils.isActivityValid(activity)) {
            Log.w(TAG, "load failed: Activity is invalid");
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_activity"));
            return;
        }
        if (config == null || TextUtils.isEmpty(config.getKey())
                || TextUtils.isEmpty(config.getOpenId())) {
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        String codeId = DataManager.getInstance().getInteractionAdId(activity, config.getKey());
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "load failed: CodeId is invalid");
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        // With an ad already cached, no request is sent. The caller hears onLoaded at once, and
        // with showWhenLoaded set the ad is claimed and shown.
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
            if (config.isShowWhenLoaded()) {
                interactionAd = getAdCache().remove(codeId);
                showCached(activity, codeId, listener);
            }
        } else {
            // Otherwise a request starts. Here onLoaded comes only after the ad has rendered.
            loadAd(activity, config, codeId, listener);
        }
    }

    /**
     * 加载广告
     *
     * @param activity 活动
     * @param config   配置
     * @param codeId   广告ID
     * @param listener 加载监听器
     */
    private void loadAd(final Activity activity, final InteractionAdConfig config,
                        final String codeId, final InteractionAdListener listener) {
        // A width above 0 selects the caller's width and height together. Otherwise the width
        // comes from getExpressWidth and the height is 0.
        final boolean widthDpSet = config.getWidthDp() > 0;
        // The caller's height is used only when a width is set as well. With no width, 0 is passed
        // as the height.
        float viewHeight = 0;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setUserID(config.getOpenId())
                .setExpressViewAcceptedSize(widthDpSet ? config.getWidthDp() : getExpressWidth(activity)
                        , widthDpSet ? config.getHeightDp() : viewHeight)
                .build();

        // The load is reported before the request, once for each loadAd call.
        reportLoad(activity, codeId, config.getOpenId(), null);
        AdSdk.getInstance().getAdNative().loadInteractionExpressAd(adSlot,
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.w(TAG, "load onError: code = " + code + ", msg = " + msg);
                        // The SDK message is passed to the caller as it is, and nothing is cached.
                        notifyLoadFailed(listener, msg);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        LogUtils.d(TAG, "load onNativeExpressAdLoad: " + ads);
                        // A null or empty list fails with the load-fail message. Otherwise only
                        // ads.get(0) is kept, and any other ads in the list are ignored.
                        if (ads == null || ads.isEmpty()) {
                            Log.w(TAG, "No NativeExpress Ads");
                            notifyLoadFailed(listener,
                                    getString(activity, "sa_error_load_fail"));
                            return;
                        }
                        // The ad is cached before render; a render failure takes it out again.
                        interactionAd = ads.get(0);
                        reportLoadSuccess(activity, codeId, config.getOpenId(), null);
                        cacheAd(codeId, interactionAd);
                        // The interaction listener captures this call's codeId, config and
                        // listener, so events from the ad reach the caller that asked for it.
                        interactionAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                            @Override
                            public void onAdDismiss() {
                                LogUtils.d(TAG, "onAdDismiss");
                                // A dismissal is passed to the caller only, with no report.
                                if (listener != null) {
                                    ActivityUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onDismiss();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onAdClicked(View view, int type) {
                                LogUtils.d(TAG, "onAdClicked: type = " + type);
                                // A click is reported only. The caller's listener is not told.
                                reportClick(activity, codeId, config.getOpenId(), null);
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                LogUtils.d(TAG, "onAdShow: type = " + type);
                                // The show is reported, and the caller gets a result carrying the
                                // key name mapped back from codeId.
                                reportShow(activity, codeId, config.getOpenId(), null);
                                if (listener != null) {
                                    ActivityUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onShow(
                                                    new InteractionAdResult(getCodeName(codeId)));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                Log.w(TAG, "load onRenderFail: code = " + code
                                        + ", msg = " + msg);
                                // Removing the entry makes isLoaded false for an ad that cannot be
                                // displayed, so the next load requests a new one. The caller sees
                                // a load failure with the show-fail message.
                                removeCachedAd(codeId);
                                notifyLoadFailed(listener, getString(activity, "sa_error_show_fail"));
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                LogUtils.d(TAG, "onRenderSuccess: width: " + width
                                        + ", height: " + height);
                                // onLoaded is sent on render success, not when the ad first
                                // arrives.
                                if (listener != null) {
                                    ActivityUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onLoaded();
                                        }
                                    });
                                }
                                // An ad already taken by a show in between is not shown again.
                                if (config.isShowWhenLoaded() && isLoaded(codeId)) {
                                    // The activity is checked again because time passes during
                                    // load and render. If it is invalid, the caller gets
                                    // onShowFailed and the ad stays in the cache.
                                    if (!ActivityUtils.isActivityValid(activity)) {
                                        LogUtils.warn(TAG, "onInteractionAdLoad: activity is invalid");
                                        notifyShowFailed(listener,
                                                getString(activity, "sa_error_invalid_activity"));
                                        return;
                                    }
                                    // showCached uses the interactionAd set in
                                    // onNativeExpressAdLoad, which is still in the cache at this
                                    // point.
                                    showCached(activity, codeId, listener);
                                }
                            }
                        });
                        // 交互类型为4时设置下载状态监听
                        if (interactionAd.getInteractionType() == 4) {
                            // A download listener is added only for interaction type 4. Its
                            // callbacks only log.
                            interactionAd.setDownloadListener(new TTAppDownloadListener() {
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
                        // render() is called last, after both listeners are attached, and its
                        // outcome arrives as onRenderSuccess or onRenderFail.
                        interactionAd.render();
                    }
                });
    }

    /**
     * 通知加载失败
     *
     * @param listener 加载监听器
     * @param msg      失败原因
     */
    private void notifyLoadFailed(final InteractionAdListener listener, final String msg) {
        // With a null listener this helper does nothing. Otherwise onLoadFailed runs on the UI
        // thread.
        if (listener != null) {
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadFailed(msg);
                }
            });
        }
    }

    /**
     * 通知展示失败
     *
     * @param listener 展示监听器
     * @param msg      失败原因
     */
    private void notifyShowFailed(final InteractionAdListener listener, final String msg) {
        // Works the same way for show failures and calls onShowFailed.
        if (listener != null) {
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onShowFailed(msg);
                }
            });
        }
    }

    /**
     * 获取广告ID对应的游戏方key名称
     *
     * @param codeId 广告ID
     * @return key名称
     */
    private String getCodeName(String codeId) {
        // Looks up the caller's key from the code ID for the show result, using
        // ActivityUtils.getContext() rather than an activity.
        return DataManager.getInstance().getInteractionKey(ActivityUtils.getContext(), codeId);
    }

    /**
     * 获取已缓存的广告
     *
     * @return 广告缓存
     */
    private static Map<String, TTNativeExpressAd> getAdCache() {
        // The cache belongs to AdSdk and is shared by all instances. It is static so isLoaded
        // works without an instance.
        return AdSdk.getInstance().getInteractionAdCache();
    }

    /**
     * 缓存广告
     *
     * @param codeId 广告ID
     * @param ad     广告
     */
    private void cacheAd(String codeId, TTNativeExpressAd ad) {
        // A null ad is ignored, so this method never stores null.
        if (ad == null) {
            return;
        }
        // A new ad for the same code ID replaces the earlier entry.
        getAdCache().put(codeId, ad);
    }

    /**
     * 移除缓存
     *
     * @param codeId 广告ID
     */
    private void removeCachedAd(String codeId) {
        // An empty code ID is skipped. Removing a key that is not present changes nothing.
        if (TextUtils.isEmpty(codeId)) {
            return;
        }
        getAdCache().remove(codeId);
    }

    /**
     * 计算模板广告的宽度
     *
     * @param activity activity
     * @return 宽度
     */
    private float getExpressWidth(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The screen size is read from the default display of the activity's window manager.
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 可以获取到包括导航栏在内的整个屏幕区域
            display.getRealSize(outPoint);
        } else {
            // 此方法不包括导航栏
            display.getSize(outPoint);
        }
        // 尺寸小的算宽度进行适配，和横竖屏无关
        int minValue = Math.min(outPoint.x, outPoint.y);
        // Example: a 1080 x 2340 px screen gives a minimum of 1080 px. If px2dp turns that into
        // 360 dp, the width is 288 dp after the 0.8 factor, and rotating the screen gives the same
        // value.
        float expressViewWidth = DisplayUtils.px2dp(activity, minValue);
        expressViewWidth *= 0.8f;
        return expressViewWidth;
    }

    @Override
    protected int getType() {
        // Fixed type code for this action: 3 here, while FullScreenVideoAction returns 5.
        return 3;
    }

}

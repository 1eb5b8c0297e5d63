/*
 * Loads and shows full-screen video ads through the SDK's TTAdNative. It uses a code ID that is
 * looked up from the caller's key. show and load check the activity, the config and the code ID,
 * then do one of two things: take a ready ad out of the cache that AdSdk shares, and show it on
 * the UI thread, or call loadAd. loadAd caches the loaded ad and, when the config asks for it,
 * shows the ad once its video is cached. Listener callbacks are posted with
 * ActivityUtils.runOnUiThread. Playback events set playCompleted, so a close reports either
 * onPlayFinished or onSkipped. Load, load success, show, click and play state are reported along
 * the way.
 */
package com.elnodex.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.elnodex.open.FullScreenAdConfig;
import com.elnodex.open.FullScreenVideoListener;
import com.elnodex.open.FullScreenVideoResult;
import com.elnodex.utils.LogUtils;

import java.util.Map;

/**
 * 全屏视频广告
 * <p>
 * One instance keeps one ad in fullScreenAd at a time, while loaded ads are shared between
 * instances through the SDK-wide cache keyed by code ID.
 */
class FullScreenVideoAction extends AdAction {
    private static final String TAG = LogUtils.makeTag("FullScreenVideoAction");
    /**
     * 广告对象
     */
    private TTFullScreenVideoAd fullScreenAd;
    /**
     * Set by onVideoComplete and cleared by onAdShow and onSkippedVideo. Each ad starts false, so
     * a close with neither event reports onSkipped. It is read when the ad closes to choose between
     * onPlayFinished and onSkipped.
     */
    private boolean playCompleted = false;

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
        // True only when the cache holds a non-null ad for this key, so an absent key and a null
        // value give the same answer.
        return getAdCache().get(codeId) != null;
    }

    /**
     * 展示全屏视频广告，没有加载则加载后展示
     *
     * @param activity 活动
     * @param config   配置
     * @param listener 全屏视频监听器
     */
    void show(Activity activity, FullScreenAdConfig config, FullScreenVideoListener listener) {
        LogUtils.d(TAG, "show() called with: activity = [" + activity + "], config = [" + config
                + "], listener = [" + listener + "]");
        // Every failure on this path reports onPlayFailed with a message from getString and
        // returns before the cache is touched, because the caller asked to show rather than to
        // load.
        if (!ActivityUtils.isActivityValid(activity)) {
            Log.w(TAG, "show failed: Activity is invalid");
            notifyPlayFailed(listener, getString(activity, "sa_error_invalid_activity"));
            return;
        }
        // Both key and openId must be non-empty. The openId later becomes the slot's user ID and
        // the user passed to each report.
        if (config == null || TextUtils.isEmpty(config.getKey())
                || TextUtils.isEmpty(config.getOpenId())) {
            notifyPlayFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        // The caller's key is mapped to the platform code ID here. An empty result is treated as
        // an invalid parameter, like a bad config.
        String codeId = DataManager.getInstance().getFullScreenAdId(activity, config.getKey());
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "show failed: CodeId is invalid");
            notifyPlayFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        // Removing the entry right away claims the ad for this instance, so a second show for the
        // same code ID finds no entry and goes down the load path instead.
        if (isLoaded(codeId)) {    // 已加载，直接展示
            fullScreenAd = getAdCache().remove(codeId);
            showCached(activity, codeId, listener);
        } else {
            // A copy carries the flag, so the caller's config is left as given for later loads.
            load(activity, new FullScreenAdConfig.Builder().setKey(config.getKey())
                    .setOpenId(config.getOpenId()).setShowWhenLoaded(true).build(), listener);
        }
    }

    /**
     * 展示缓存中的广告
     *
     * @param activity 活动
     * @param codeId   广告ID
     * @param listener 展示监听器
     */
    private void showCached(final Activity activity, final String codeId, FullScreenVideoListener listener) {
        // fullScreenAd can be null if the cache entry was removed between isLoaded and remove.
        if (fullScreenAd != null) {
            // The runnable reads the fullScreenAd field when it runs on the UI thread, not a value
            // captured at this call.
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fullScreenAd.showFullScreenVideoAd(activity);
                    // On the show and load paths the entry was removed before showCached ran, so
                    // this removal only has an effect when the call came from
                    // onFullScreenVideoCached, where the ad is still in the cache.
                    removeCachedAd(codeId);
                }
            });
        } else {
            Log.w(TAG, "show failed: no ad");
            // A null field at this point means nothing was claimed, and the caller gets
            // onPlayFailed with the no-ads message.
            notifyPlayFailed(listener, getString(activity, "sa_error_no_ads"));
        }
    }

    /**
     * 加载广告
     *
     * @param activity 活动
     * @param config   配置
     * @param listener 加载监听器
     */
    void load(final Activity activity, final FullScreenAdConfig config, final FullScreenVideoListener listener) {
        LogUtils.d(TAG, "load() called with: activity = [" + activity + "], config = [" + config
                + "], listener = [" + listener + "]");
        // These checks match show, but failures here report onLoadFailed instead of onPlayFailed.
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
        String codeId = DataManager.getInstance().getFullScreenAdId(activity, config.getKey());
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "load failed: CodeId is invalid");
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        // With an ad already cached, no request is sent. The listener hears onLoaded right away
        // and, if showWhenLoaded is set, the ad is claimed from the cache and shown just as show
        // would do it.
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
                fullScreenAd = getAdCache().remove(codeId);
                showCached(activity, codeId, listener);
            }
        } else {
            // Otherwise a network request starts. Here onLoaded comes later, from
            // onFullScreenVideoCached, not from this call.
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
    private void loadAd(final Activity activity, final FullScreenAdConfig config,
                        final String codeId, final FullScreenVideoListener listener) {
        LogUtils.d(TAG, "loadAd() called with: activity = [" + activity + "], config = [" + config
                + "], codeId = [" + codeId + "], listener = [" + listener + "]");
        // The slot asks for deep-link support, tags the request with the openId as user ID, and
        // sets orientation 2 when the global data says landscape and 1 otherwise.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setUserID(config.getOpenId())
                .setOrientation(DataManager.getInstance().getGlobalData(activity).isLandscape() ?
                        2 : 1)
                .build();
        // The load is reported before the request is sent, so each loadAd call reports one load
        // whatever happens next.
        reportLoad(activity, codeId, config.getOpenId(), null);
        AdSdk.getInstance().getAdNative().loadFullScreenVideoAd(adSlot,
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.w(TAG, "load onError: code = " + code + ", msg = " + msg);
                        // The SDK's message goes to the caller unchanged, and nothing is cached on
                        // this path.
                        notifyLoadFailed(listener, msg);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        LogUtils.d(TAG, "onFullScreenVideoAdLoad: " + ad);
                        // Each load result replaces fullScreenAd. Caching it here makes isLoaded
                        // return true from this point on.
                        fullScreenAd = ad;
                        reportLoadSuccess(activity, codeId, config.getOpenId(), null);
                        cacheAd(codeId, fullScreenAd);
                        // The interaction listener is attached to each loaded ad and captures this
                        // call's codeId, config and listener, so events from the ad go to the
                        // caller that asked for it.
                        fullScreenAd.setFullScreenVideoAdInteractionListener(
                                new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                    @Override
                                    public void onAdShow() {
                                        LogUtils.d(TAG, "onAdShow");
                                        playCompleted = false;
                                        // The show is reported from the SDK event, not from the
                                        // showFullScreenVideoAd call.
                                        reportShow(activity, codeId, config.getOpenId(), null);
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {
                                        LogUtils.d(TAG, "onAdVideoBarClick");
                                        // A click on the video bar is only reported. The caller's
                                        // listener is not told.
                                        reportClick(activity, codeId, config.getOpenId(), null);
                                    }

                                    @Override
                                    public void onAdClose() {
                                        LogUtils.d(TAG, "onAdClose");
                                        // A close sends no report. Only the listener hears about
                                        // it.
                                        if (listener != null) {
                                            ActivityUtils.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The value at the moment the runnable runs decides
                                                    // the outcome. For example, onVideoComplete followed
                                                    // by a close gives onPlayFinished carrying the key
                                                    // name for codeId, while onSkippedVideo followed by
                                                    // a close gives onSkipped.
                                                    if (playCompleted) {
                                                        listener.onPlayFinished(
                                                                new FullScreenVideoResult(getCodeName(codeId)));
                                                    } else {
                                                        listener.onSkipped();
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                        LogUtils.d(TAG, "onVideoComplete");
                                        playCompleted = true;
                                        // Completion is reported with play state 1 and a skip with
                                        // 3, the only two values this class sends.
                                        reportPlayState(activity, codeId, config.getOpenId(),
                                                1, null);
                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        LogUtils.d(TAG, "onSkippedVideo");
                                        playCompleted = false;
                                        reportPlayState(activity, codeId, config.getOpenId(),
                                                3, null);
                                    }
                                });
                        // A download listener is added only when the interaction type is 4. Its
                        // callbacks write debug logs and report nothing.
                        if (fullScreenAd.getInteractionType() == 4) {
                            fullScreenAd.setDownloadListener(new TTAppDownloadListener() {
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

                    @Override
                    public void onFullScreenVideoCached() {
                        LogUtils.d(TAG, "load onFullScreenVideoCached");
                        // Sending onLoaded here, not in onFullScreenVideoAdLoad, means callers
                        // hear it only after the video is cached.
                        if (listener != null) {
                            ActivityUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onLoaded();
                                }
                            });
                        }
                        // Show-on-load waits for the video cache. showCached uses the fullScreenAd
                        // set in onFullScreenVideoAdLoad, which is still in the cache until the UI
                        // runnable removes it, unless a show in between has taken it already.
                        if (config.isShowWhenLoaded() && isLoaded(codeId)) {
                            showCached(activity, codeId, listener);
                        }
                    }
                });
    }

    /**
     * 加载广告
     *
     * @param activity       活动
     * @param codeId         广告ID
     * @param openId         用户ID
     * @param landscape      是否横屏
     * @param playWhenLoaded 加载后展示
     * @param listener       加载监听器
     */
    void loadByCodeId(Activity activity, String codeId, String openId, boolean landscape,
                      boolean playWhenLoaded, FullScreenVideoListener listener) {
        LogUtils.d(TAG, "loadByCodeId() called with: activity = [" + activity + "], codeId = [" + codeId
                + "], openId = [" + openId + "], isLandscape = [" + landscape + "]"
                + ", playWhenLoaded = [" + playWhenLoaded
                + "], listener = [" + listener + "]");
        // An invalid activity stops here before the code ID is checked, and the caller gets
        // onLoadFailed.
        if (!ActivityUtils.isActivityValid(activity)) {
            Log.w(TAG, "load failed: Activity is invalid");
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_activity"));
            return;
        }
        // An empty code ID gets its own code-ID-null message, not the invalid-parameter message
        // that load uses.
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "load failed: codeId is null");
            notifyLoadFailed(listener, getString(activity, "sa_error_code_id_null"));
        }
    }

    /**
     * 播放已加载的广告
     *
     * @param activity 活动
     * @param codeId   广告ID
     * @param listener 播放监听器
     */
    void playLoaded(final Activity activity, final String codeId,
                    final FullScreenVideoListener listener) {
        LogUtils.d(TAG, "playLoaded() called with: activity = [" + activity + "]"
                + ", codeId = [" + codeId + "], listener = [" + listener + "]");
        // Unlike show, this takes a raw code ID and never starts a load. Each failure reports
        // onPlayFailed.
        if (!ActivityUtils.isActivityValid(activity)) {
            Log.w(TAG, "show failed: Activity is invalid");
            notifyPlayFailed(listener, getString(activity, "sa_error_invalid_activity"));
            return;
        }
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "show failed: codeId is null");
            notifyPlayFailed(listener, getString(activity, "sa_error_code_id_null"));
            return;
        }
        // When nothing is cached for the code ID, the caller gets the not-loaded message instead
        // of a load.
        if (!isLoaded(codeId)) {
            Log.w(TAG, "show failed: No loaded video");
            notifyPlayFailed(listener, getString(activity, "sa_error_not_load"));
            return;
        }
        // The ad is removed before it is shown and kept in a local variable, so fullScreenAd stays
        // as it was and a later call for the same code ID will not find this ad.
        final TTFullScreenVideoAd ad = getAdCache().remove(codeId);
        // A null here means another caller removed the entry after isLoaded returned true.
        if (ad != null) {
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ad.showFullScreenVideoAd(activity);
                }
            });
        } else {
            Log.w(TAG, "show failed: no ad");
            notifyPlayFailed(listener, getString(activity, "sa_error_no_ads"));
        }
    }

    /**
     * 展示或加载全屏视频广告，如果广告已经加载了，则展示，否则加载后展示
     *
     * @param activity  活动
     * @param codeId    广告ID
     * @param openId    用户ID
     * @param landscape 横屏
     */
    void showOrLoad(Activity activity, String codeId, String openId, boolean landscape,
                    FullScreenVideoListener listener) {
        LogUtils.d(TAG, "showOrLoad() called with: activity = [" + activity + "], codeId = [" + codeId
                + "], openId = [" + openId + "], isLandscape = [" + landscape + "], listener = ["
                + listener + "]");
        // Chooses a branch from the shared cache: a cached ad goes to playLoaded, otherwise
        // loadByCodeId runs with playWhenLoaded true.
        if (isLoaded(codeId)) {
            playLoaded(activity, codeId, listener);
        } else {
            loadByCodeId(activity, codeId, openId, landscape, true, listener);
        }
    }

    /**
     * 通知加载失败
     *
     * @param listener 加载监听器
     * @param msg      失败原因
     */
    private void notifyLoadFailed(final FullScreenVideoListener listener, final String msg) {
        // With a null listener this helper does nothing. Otherwise the message is passed on the UI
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
     * 通知播放失败
     *
     * @param listener 播放监听器
     * @param msg      失败原因
     */
    private void notifyPlayFailed(final FullScreenVideoListener listener, final String msg) {
        // Works the same way as notifyLoadFailed but calls onPlayFailed. It is used by the show
        // paths and by playLoaded.
        if (listener != null) {
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayFailed(msg);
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
        // Looks up the caller's key from the code ID so the finished-play result carries it.
        // ActivityUtils.getContext() is used, so no activity is needed when the ad closes.
        return DataManager.getInstance().getFullScreenKey(ActivityUtils.getContext(), codeId);
    }

    /**
     * 获取已缓存的广告
     *
     * @return 广告缓存
     */
    private static Map<String, TTFullScreenVideoAd> getAdCache() {
        // The cache belongs to AdSdk and is shared by all instances. It is static so isLoaded
        // works without an instance.
        return AdSdk.getInstance().getFullScreenAdCache();
    }

    /**
     * 缓存广告
     *
     * @param codeId 广告ID
     * @param ad     广告
     */
    private void cacheAd(String codeId, TTFullScreenVideoAd ad) {
        // A null ad is ignored, so this method never stores null and isLoaded's non-null check
        // matches an entry written here.
        if (ad == null) {
            return;
        }
        // A new ad for the same code ID replaces the earlier entry, so the cache holds at most one
        // ad per code ID.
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

    @Override
    protected int getType() {
        // Fixed type code for this action: 5 here, while InteractionAction returns 3.
        return 5;
    }
}

/*
 * Loads one template banner. After validating the Activity, the config and the code ID mapped from
 * its key, it requests banner express ads sized to the screen width, attaches show and click
 * reports to the first ad and renders it. A successful render hands the View to the listener on
 * the main thread. Reports go out in this order: load before the request, loadSuccess when an ad
 * arrives, then show and click as the ad network signals them.
 */
package com.elnodex.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.elnodex.open.BannerConfig;
import com.elnodex.open.BannerListener;
import com.elnodex.utils.DisplayUtils;
import com.elnodex.utils.LogUtils;

import java.util.List;

/**
 * Banner广告: 加载并渲染模板banner, 渲染好的View交给调用方摆放
 */
class BannerAd extends AdAction {
    private static final String TAG = LogUtils.makeTag("BannerAd");

    /**
     * Same checks as the other actions; each failure ends with onLoadFailed.
     */
    void loadAd(final Activity activity, final BannerConfig config, final BannerListener listener) {
        LogUtils.d(TAG, "loadAd() called with: activity = [" + activity + "], config = [" + config
                + "], listener = [" + listener + "]");
        // The checks run in this order and the first failure returns, so bad input sends no report
        // and requests no ad.
        if (!ActivityUtils.isActivityValid(activity)) {
            Log.w(TAG, "load failed: Activity is invalid");
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_activity"));
            return;
        }
        // The key selects the code ID, and openId becomes the ad slot's user ID and the openId of
        // every report, so both must be non-empty.
        if (config == null || TextUtils.isEmpty(config.getKey())
                || TextUtils.isEmpty(config.getOpenId())) {
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        // An unknown key gives an empty code ID, which produces the same invalid-parameter message
        // as a bad config.
        final String codeId = DataManager.getInstance().getBannerAdId(activity, config.getKey());
        if (TextUtils.isEmpty(codeId)) {
            Log.w(TAG, "load failed: CodeId is invalid");
            notifyLoadFailed(listener, getString(activity, "sa_error_invalid_param"));
            return;
        }
        // 宽度为屏幕宽度, 高度0表示自适应
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setUserID(config.getOpenId())
                .setExpressViewAcceptedSize(DisplayUtils.px2dp(activity,
                        activity.getResources().getDisplayMetrics().widthPixels), 0)
                .build();
        // The load report goes out before the request, so the server records a load even when the
        // ad network then fails; its answer is ignored.
        reportLoad(activity, codeId, config.getOpenId(), null);
        // getAdNative is null unless AdSdk.init has run, so the SDK must be initialized before any
        // banner load.
        AdSdk.getInstance().getAdNative().loadBannerExpressAd(adSlot,
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.w(TAG, "load onError: code = " + code + ", msg = " + msg);
                        // The ad network's own message is passed through here, unlike the
                        // localized texts used for the other failures.
                        notifyLoadFailed(listener, msg);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        LogUtils.d(TAG, "load onNativeExpressAdLoad: " + ads);
                        if (ads == null || ads.isEmpty()) {
                            Log.w(TAG, "No NativeExpress Ads");
                            notifyLoadFailed(listener, getString(activity, "sa_error_load_fail"));
                            return;
                        }
                        // Only the first ad is used; any others in the list are neither rendered
                        // nor cached.
                        TTNativeExpressAd bannerAd = ads.get(0);
                        // loadSuccess is reported as soon as an ad arrives, before rendering, so a
                        // later render failure still follows a loadSuccess report.
                        reportLoadSuccess(activity, codeId, config.getOpenId(), null);
                        bannerAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                            @Override
                            public void onAdDismiss() {
                                // Dismissal is only logged; it sends no report and makes no
                                // listener call.
                                LogUtils.d(TAG, "onAdDismiss");
                            }

                            @Override
                            public void onAdClicked(View view, int type) {
                                LogUtils.d(TAG, "onAdClicked: type = " + type);
                                reportClick(activity, codeId, config.getOpenId(), null);
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                LogUtils.d(TAG, "onAdShow: type = " + type);
                                reportShow(activity, codeId, config.getOpenId(), null);
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                Log.w(TAG, "load onRenderFail: code = " + code + ", msg = " + msg);
                                // The caller learns of a render failure as a load failure carrying
                                // the show-fail text.
                                notifyLoadFailed(listener, getString(activity, "sa_error_show_fail"));
                            }

                            @Override
                            public void onRenderSuccess(final View view, float width, float height) {
                                LogUtils.d(TAG, "onRenderSuccess: width: " + width + ", height: " + height);
                                // onLoaded is posted even when this callback already runs on the
                                // main thread, so it runs after this callback returns.
                                if (listener != null) {
                                    ActivityUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onLoaded(view);
                                        }
                                    });
                                }
                            }
                        });
                        // render starts the rendering that ends in onRenderSuccess or onRenderFail
                        // above.
                        bannerAd.render();
                    }
                });
    }

    /**
     * A null listener is ignored. The callback is posted to the UI thread.
     */
    private void notifyLoadFailed(final BannerListener listener, final String msg) {
        if (listener != null) {
            ActivityUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadFailed(msg);
                }
            });
        }
    }

    @Override
    protected int getType() {
        // Value sent as adType in this action's reports.
        return 2;
    }
}

/*
 * Singleton entry point that implements the public IElnoDex API and also listens to activity
 * lifecycle events. onCreate sets up the utilities, registers the lifecycle callbacks and starts
 * AdSdk. init stores the caller's configuration, then runs an asynchronous chain: permission
 * check, device ID fetch, SdkInitializer.preInit, and finally initSdk, which requests the server
 * init data. A successful request sets initSuccess. A failed one shows a retry dialog or reports
 * the failure. Each ad call first checks initSuccess. If it is false, the call restarts
 * initialization, shows a toast and reports failure to its listener on the UI thread. Otherwise it
 * hands the work to a new per-format action object. initSuccess is written into the main
 * activity's saved state and read back when that activity is re-created.
 */
package com.elnodex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elnodex.bean.DeviceInfo;
import com.elnodex.bean.GlobalData;
import com.elnodex.bean.InitData;
import com.elnodex.callback.InitCallback;
import com.elnodex.open.BannerConfig;
import com.elnodex.open.BannerListener;
import com.elnodex.open.Callback;
import com.elnodex.open.FullScreenAdConfig;
import com.elnodex.open.FullScreenVideoListener;
import com.elnodex.open.IElnoDex;
import com.elnodex.open.InitConfigs;
import com.elnodex.open.InitResult;
import com.elnodex.open.InteractionAdConfig;
import com.elnodex.open.InteractionAdListener;
import com.elnodex.open.RewardVideoConfig;
import com.elnodex.open.RewardVideoListener;
import com.elnodex.open.SimpleCallback;
import com.elnodex.ui.LoadingDialog;
import com.elnodex.ui.SDKDialog;
import com.elnodex.utils.AppRestarter;
import com.elnodex.utils.LogUtils;
import com.elnodex.utils.ResUtils;
import com.elnodex.utils.ToastUtils;
import com.elnodex.utils.permission.PermissionResult;

import java.util.List;

public class ElnoDexCore implements Application.ActivityLifecycleCallbacks, IElnoDex {
    private static final String TAG = LogUtils.makeTag("Core");
    private static ElnoDexCore instance = null;
    /**
     * Becomes true only in the init success handler or by restore from a saved bundle. Every ad
     * call gates on this flag.
     */
    private boolean initSuccess;
    /**
     * Set only when init receives an Activity as its context.
     */
    private Activity activity;

    private ElnoDexCore() {
    }

    public static ElnoDexCore getInstance() {
        if (instance == null) {
            synchronized (ElnoDexCore.class) {
                if (instance == null) {
                    instance = new ElnoDexCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(Context ctx) {
        Log.d(TAG, "onCreate() called with: ctx = [" + ctx + "]");
        // 初始化类
        ActivityUtils.init(ctx);
        LogUtils.init(ctx);

        // Registering on the Application makes onActivityCreated and onActivitySaveInstanceState
        // fire for every activity, which the saved-state restore depends on.
        Application application = (Application) ctx.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
        AdSdk.getInstance().init(ctx);
    }

    @Override
    public void init(Context ctx, InitConfigs configs, final Callback<InitResult> callback) {
        Log.d(TAG, "init() called with: ctx = [" + ctx + "], configs = [" + configs + "], callback = [" + callback + "]");
        // A null configs fails fast with an exception before any state is touched.
        if (configs == null) {
            throw new RuntimeException("InitConfig is null");
        }
        if (ctx instanceof Activity) {
            activity = (Activity) ctx;
            // Lets ActivityUtils hold the activity as well as the context passed to onCreate.
            ActivityUtils.init(activity);
        }
        // Runs synchronously before the asynchronous chain, so appId, signKey and the other
        // settings are persisted before any request is made.
        applyInitConfigs(ctx, configs);
        // 权限检测申请
        PermissionChecker.check(ctx, new SimpleCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(Object result) {
                // The cast assumes PermissionChecker delivers a List<PermissionResult>.
                handlePermissions((List<PermissionResult>) result);
            }

            // The permission list is not inspected here; the chain moves on to the device ID fetch
            // once the checker calls back.
            public void handlePermissions(List<PermissionResult> permissions) {
                // 获取设备唯一设备id
                DeviceIdFetcher.fetch(ctx, new SimpleCallback() {
                    @Override
                    public void callback(Object result) {
                        handleDeviceInfo((DeviceInfo) result);
                    }

                    public void handleDeviceInfo(DeviceInfo deviceInfo) {
                        LogUtils.d(TAG, "DeviceId: " + deviceInfo);
                        // The device ID is stored only when one was obtained and it is non-empty;
                        // otherwise initialization continues without it.
                        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
                            ActivityUtils.setDeviceId(ctx, deviceInfo.getDeviceId());
                        }
                        // preInit must run before initSdk, which sends the init request.
                        SdkInitializer.preInit(ctx, null);
                        initSdk(ctx, callback);
                    }
                });
            }
        });
    }

    private void initSdk(final Context ctx, final Callback<InitResult> callback) {
        final SdkConfigs sdkConfigs = SdkConfigs.getInstance(ActivityUtils.getContext());
        // 显示加载框
        if (ctx instanceof Activity && sdkConfigs.isShowInitLoading()) {
            LoadingDialog.getInstance().show((Activity) ctx);
        }

        SdkInitializer.requestInit(ctx, new InitCallback<InitData>() {

            @Override
            public void onSuccess(InitData result) {
                handleInitData(result);
            }

            public void handleInitData(InitData initData) {
                // 关闭加载框
                LoadingDialog.getInstance().hide();
                // The flag is set before the callback is posted, so an ad call made from inside
                // onSuccess already passes the gate.
                initSuccess = true;
                if (callback != null) {
                    // The callback is posted to the UI thread because the init result may arrive
                    // on another thread.
                    ActivityUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "init onSuccess");
                            callback.onSuccess(new InitResult());
                        }
                    });
                }
            }

            @Override
            public void onError(final int code, final String msg) {
                // 关闭加载框
                LoadingDialog.getInstance().hide();
                // When ctx is an Activity and showInitFailDialog is on, the dialog is shown and
                // the callback waits for a button press. In every other case, onFail is posted
                // right away, if a callback exists.
                if (ctx instanceof Activity && sdkConfigs.isShowInitFailDialog()) {
                    showInitFailDialog((Activity) ctx, code, msg, callback);
                } else if (callback != null) {
                    ActivityUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.w(TAG, "init onFail: code = " + code + ", msg = " + msg);
                            callback.onFail(code, msg);
                        }
                    });
                }
            }
        });
    }

    private void showInitFailDialog(final Activity activity, final int code, final String msg, final Callback<InitResult> callback) {
        final SdkConfigs sdkConfigs = SdkConfigs.getInstance(ActivityUtils.getContext());
        // The negative button reads "exit game" when isExitWhenInitFail is set and "cancel"
        // otherwise. The positive button retries.
        SDKDialog.show(activity,
                ResUtils.getString(activity, "sa_init_fail_tip"),
                ResUtils.getString(activity, sdkConfigs.isExitWhenInitFail() ? "sa_exit_game" : "sa_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // If exit-on-fail is set, the app exits and the caller's onFail is never
                        // called.
                        if (sdkConfigs.isExitWhenInitFail()) {
                            AppRestarter.exitApp(ActivityUtils.getContext());
                        } else if (callback != null) {
                            callback.onFail(code, msg);
                        }
                    }
                },
                ResUtils.getString(activity, "sa_reconnect"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry calls initSdk again with the same callback, so the user can loop
                        // through failure and retry any number of times.
                        initSdk(activity, callback);
                    }
                });
    }

    @Override
    public boolean isRewardVideoLoaded(Context ctx, String position) {
        LogUtils.d(TAG, "isRewardVideoLoaded() called with: ctx = [" + ctx + "], key = [" + position + "]");
        // The position is mapped to a server slot ID. Before init data exists, this is "", and the
        // lookup uses "".
        String slotId = DataManager.getInstance().getRewardAdId(ctx, position);
        return RewardVideoAction.isLoaded(slotId);
    }

    @Override
    public void showRewardVideo(Activity activity, RewardVideoConfig configs, final RewardVideoListener listener) {
        LogUtils.d(TAG, "showRewardVideo() called with: activity = [" + activity + "], config = [" + configs + "], listener = [" + listener + "]");
        // When init has not succeeded, this call starts a fresh init request with no callback. The
        // request still fails: it shows a "not initialized" toast, and onPlayFailed is posted to
        // the UI thread. Only a later call can succeed once initSuccess is set.
        if (!isInitSuccess()) {
            // 调用初始化
            initSdk(ActivityUtils.getContext(), null);
            // 未初始化
            final String msg = ResUtils.getString(ActivityUtils.getContext(), "sa_not_init");
            Log.w(TAG, "showRewardVideo failed: " + msg);
            ToastUtils.show(ActivityUtils.getContext(), msg);
            if (listener != null) {
                ActivityUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlayFailed(msg);
                    }
                });
            }
            return;
        }
        // A new action object is created for each call; the loaded state is read through
        // RewardVideoAction's static isLoaded.
        new RewardVideoAction().show(activity, configs, listener);
    }

    @Override
    public void loadRewardVideo(Activity activity, RewardVideoConfig configs, final RewardVideoListener listener) {
        LogUtils.d(TAG, "loadRewardVideo() called with: activity = [" + activity + "], config = [" + configs + "], listener = [" + listener + "]");
        // Same not-initialized path as showRewardVideo, but it reports through onLoadFailed.
        if (!isInitSuccess()) {
            // 调用初始化
            initSdk(ActivityUtils.getContext(), null);
            // 未初始化
            final String msg = ResUtils.getString(ActivityUtils.getContext(), "sa_not_init");
            Log.w(TAG, "loadRewardVideo failed: " + msg);
            ToastUtils.show(ActivityUtils.getContext(), msg);
            if (listener != null) {
                ActivityUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFailed(msg);
                    }
                });
            }
            return;
        }
        new RewardVideoAction().load(activity, configs, listener);
    }

    @Override
    public boolean isFullScreenVideoLoaded(Context ctx, String position) {
        LogUtils.d(TAG, "isFullScreenVideoLoaded() called with: ctx = [" + ctx + "], key = [" + position + "]");
        // Uses the full-screen map; without init data the slot ID is "".
        String slotId = DataManager.getInstance().getFullScreenAdId(ctx, position);
        return FullScreenVideoAction.isLoaded(slotId);
    }

    @Override
    public void showFullScreenVideo(Activity activity, FullScreenAdConfig configs, final FullScreenVideoListener listener) {
        LogUtils.d(TAG, "showFullScreenVideo() called with: activity = [" + activity + "], config = [" + configs + "], listener = [" + listener + "]");
        // Not-initialized path reports through onPlayFailed.
        if (!isInitSuccess()) {
            // 调用初始化
            initSdk(ActivityUtils.getContext(), null);
            // 未初始化
            final String msg = ResUtils.getString(ActivityUtils.getContext(), "sa_not_init");
            Log.w(TAG, "showFullScreenVideo failed: " + msg);
            ToastUtils.show(ActivityUtils.getContext(), msg);
            if (listener != null) {
                ActivityUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlayFailed(msg);
                    }
                });
            }
            return;
        }
        new FullScreenVideoAction().show(activity, configs, listener);
    }

    @Override
    public void loadFullScreenVideo(Activity activity, FullScreenAdConfig configs, final FullScreenVideoListener listener) {
        LogUtils.d(TAG, "loadFullScreenVideo() called with: activity = [" + activity + "], config = [" + configs + "], listener = [" + listener + "]");
        // Not-initialized path reports through onLoadFailed.
        if (!isInitSuccess()) {
            // 调用初始化
            initSdk(ActivityUtils.getContext(), null);
            // 未初始化
            final String msg = ResUtils.getString(ActivityUtils.getContext(), "sa_not_init");
            Log.w(TAG, "loadFullScreenVideo failed: " + msg);
            ToastUtils.show(ActivityUtils.getContext(), msg);
            if (listener != null) {
                ActivityUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFailed(msg);
                    }
                });
            }
            return;
        }
        new FullScreenVideoAction().load(activity, configs, listener);
    }

    @Override
    public void loadBannerAd(Activity activity, BannerConfig configs, final BannerListener listener) {
        LogUtils.d(TAG, "loadBannerAd() called with: activity = [" + activity + "], config = [" + configs + "], listener = [" + listener + "]");
        // Banner has no isLoaded or show call here; loadAd on a new BannerAd covers the whole
        // request.
        if (!isInitSuccess()) {
            // 调用初始化
            initSdk(ActivityUtils.getContext(), null);
            // 未初始化
            final String msg = ResUtils.getString(ActivityUtils.getContext(), "sa_not_init");
            Log.w(TAG, "loadBannerAd failed: " + msg);
            ToastUtils.show(ActivityUtils.getContext(), msg);
            if (listener != null) {
                ActivityUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFailed(msg);
                    }
                });
            }
            return;
        }
        new BannerAd().loadAd(activity, configs, listener);
    }

    @Override
    public boolean isInteractionAdLoaded(Context ctx, String position) {
        LogUtils.d(TAG, "isInteractionAdLoaded() called with: ctx = [" + ctx + "], key = [" + position + "]");
        // Uses the interaction map; without init data the slot ID is "".
        String slotId = DataManager.getInstance().getInteractionAdId(ctx, position);
        return InteractionAction.isLoaded(slotId);
    }

    @Override
    public void showInteractionAd(Activity activity, InteractionAdConfig configs, final InteractionAdListener listener) {
        LogUtils.d(TAG, "showInteractionAd() called with: activity = [" + activity + "], config = [" + configs + "], listener = [" + listener + "]");
        // This path reports through onShowFailed, unlike the load methods, which use onLoadFailed.
        if (!isInitSuccess()) {
            // 调用初始化
            initSdk(ActivityUtils.getContext(), null);
            // 未初始化
            final String msg = ResUtils.getString(ActivityUtils.getContext(), "sa_not_init");
            Log.w(TAG, "showInteractionAd failed: " + msg);
            ToastUtils.show(ActivityUtils.getContext(), msg);
            if (listener != null) {
                ActivityUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onShowFailed(msg);
                    }
                });
            }
            return;
        }
        new InteractionAction().show(activity, configs, listener);
    }

    @Override
    public void loadInteractionAd(Activity activity, InteractionAdConfig configs, final InteractionAdListener listener) {
        LogUtils.d(TAG, "loadInteractionAd() called with: activity = [" + activity + "], config = [" + configs + "], listener = [" + listener + "]");
        // Not-initialized path reports through onLoadFailed.
        if (!isInitSuccess()) {
            // 调用初始化
            initSdk(ActivityUtils.getContext(), null);
            // 未初始化
            final String msg = ResUtils.getString(ActivityUtils.getContext(), "sa_not_init");
            Log.w(TAG, "loadInteractionAd failed: " + msg);
            ToastUtils.show(ActivityUtils.getContext(), msg);
            if (listener != null) {
                ActivityUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadFailed(msg);
                    }
                });
            }
            return;
        }
        new InteractionAction().load(activity, configs, listener);
    }

    private void applyInitConfigs(Context ctx, InitConfigs configs) {
        // Resetting first discards the in-memory GlobalData and blanks its cached entry, including
        // any user data, before the new values are written.
        DataManager.getInstance().reset(ctx);
        // appId, signKey and ttAppId come from SdkConfigs. Only landscape and debug mode come from
        // the caller's InitConfigs.
        SdkConfigs sdkConfigs = SdkConfigs.getInstance(ctx);
        Log.d(TAG, "initData: configs: " + sdkConfigs);
        // 存储初始化参数至本地
        GlobalData data = DataManager.getInstance().getGlobalData(ctx);
        data.setAppId(sdkConfigs.getAppId());
        data.setSignKey(sdkConfigs.getSignKey());
        data.setTtAppId(sdkConfigs.getTtAppId());
        data.setLandscape(configs.isLandscape());
        // Debug is on when the debug mode equals 0. For example, mode 0 gives debug true and the
        // warning toast; mode 1 gives false.
        data.setDebug(configs.getDebugMode() == 0);
        // Persisted right away, so the values survive a process restart before init completes.
        DataManager.getInstance().saveGlobalData(ctx);
        if (data.isDebug()) {
            // In debug mode, a toast warns the user that the test environment is in use.
            ToastUtils.show(ctx, "请注意，您使用的是测试环境");
        }
    }

    private boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * Bundle key under which the main activity's saved state carries initSuccess.
     */
    private static final String SUPER_AD_IS_INIT_SUCCESS = "SUPER_AD_IS_INIT_SUCCESS";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Restored only for the main activity and only when the key was saved, so a fresh launch
        // keeps the current value.
        if (ActivityUtils.isMainActivity(activity) && savedInstanceState != null && savedInstanceState.containsKey(SUPER_AD_IS_INIT_SUCCESS)) {
            initSuccess = savedInstanceState.getBoolean(SUPER_AD_IS_INIT_SUCCESS);
            LogUtils.d(TAG, "restore state: isInitSuccess = " + initSuccess + ", activity: " + activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Saved only when true, so a restored value is always true, and an uninitialized run
        // writes nothing.
        if (initSuccess && ActivityUtils.isMainActivity(activity)) {
            outState.putBoolean(SUPER_AD_IS_INIT_SUCCESS, initSuccess);
            LogUtils.d(TAG, "save state: isInitSuccess = " + initSuccess + ", activity: " + activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

/*
 * Base class for ad actions. Subclasses supply getType, and each report helper turns one ad stage
 * into a single fire-and-forget POST to the server's /report path through SdkInitializer.post. The
 * appId comes from DataManager's GlobalData and the deviceId from ActivityUtils, and both are read
 * at the moment of reporting.
 */
package com.elnodex.core;

import android.content.Context;

import com.elnodex.open.SimpleCallback;
import com.elnodex.utils.LogUtils;
import com.elnodex.utils.ResUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 广告行为基类：读取提示文字，并把广告的各个阶段上报给SDK服务端 (不等待结果)
 */
abstract class AdAction {
    private static final String TAG = LogUtils.makeTag("AdAction");

    /**
     * Looks up a localized message by resource name, such as "sa_error_invalid_param", for failure
     * callbacks.
     */
    protected String getString(Context ctx, String name) {
        return ResUtils.getString(ctx, name);
    }

    // 开始加载
    protected void reportLoad(Context ctx, String codeId, String openId, SimpleCallback callback) {
        report(ctx, codeId, openId, "load", 0, callback);
    }

    // 加载成功
    protected void reportLoadSuccess(Context ctx, String codeId, String openId, SimpleCallback callback) {
        report(ctx, codeId, openId, "loadSuccess", 0, callback);
    }

    // 展示
    protected void reportShow(Context ctx, String codeId, String openId, SimpleCallback callback) {
        report(ctx, codeId, openId, "show", 0, callback);
    }

    // 点击
    protected void reportClick(Context ctx, String codeId, String openId, SimpleCallback callback) {
        report(ctx, codeId, openId, "click", 0, callback);
    }

    /**
     * state: 1 播放完成, 2 播放出错, 3 跳过
     */
    protected void reportPlayState(Context ctx, String codeId, String openId, int state, SimpleCallback callback) {
        report(ctx, codeId, openId, "playState", state, callback);
    }

    /**
     * A non-null callback gets the server's answer text, or null when the report could not be sent.
     */
    private void report(Context ctx, String codeId, String openId, final String event, int playState,
                        final SimpleCallback callback) {
        // Every report sends the same seven fields. Events other than playState carry playState 0,
        // and adType is the subclass's getType value, for example 2 for BannerAd.
        Map<String, Object> fields = new HashMap<>();
        fields.put("appId", DataManager.getInstance().getGlobalData(ctx).getAppId());
        fields.put("deviceId", ActivityUtils.getDeviceId(ctx));
        fields.put("openId", openId);
        fields.put("codeId", codeId);
        fields.put("adType", getType());
        fields.put("event", event);
        fields.put("playState", playState);
        // The request is enqueued and this method returns at once. OkHttp calls back on its own
        // worker thread, so callback runs off the main thread.
        SdkInitializer.post(ctx, "/report", fields, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.warn(TAG, "report " + event + " failed: " + e);
                if (callback != null) {
                    callback.callback(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes it; the answer is only logged and passed on, never
                // parsed.
                String answer = response.body().string();
                LogUtils.d(TAG, "report " + event + ": " + answer);
                if (callback != null) {
                    callback.callback(answer);
                }
            }
        });
    }

    /**
     * Numeric ad kind written into the adType field of each report.
     */
    protected abstract int getType();
}

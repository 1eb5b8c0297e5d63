/*
 * Builds signed init requests and decodes their answers into InitData. It stores that InitData in
 * DataManager's GlobalData and saves it before telling the caller. post is the shared JSON
 * transport that AdAction's reports also use, and preInit only restores cached data through
 * DataManager, with no network call.
 */
package com.elnodex.core;

import android.content.Context;

import com.elnodex.bean.GlobalData;
import com.elnodex.bean.InitData;
import com.elnodex.callback.InitCallback;
import com.elnodex.open.SimpleCallback;
import com.elnodex.utils.LogUtils;
import com.elnodex.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the SDK server (setting SUPER_AD_SERVER_URL): the init request, and the plain JSON
 * post that the statistics reports share.
 */
class SdkInitializer {
    private static final String TAG = LogUtils.makeTag("SdkInitializer");
    /**
     * 无网络或服务端返回无法解析时的错误码
     */
    static final int ERROR_NETWORK = -1;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 从本地缓存恢复数据
     */
    static void preInit(Context ctx, SimpleCallback callback) {
        // A null callback only loads the cache; otherwise the callback runs synchronously on the
        // calling thread.
        DataManager.getInstance().ensureLoaded(ctx);
        if (callback != null) {
            callback.callback(DataManager.getInstance().getGlobalData(ctx));
        }
    }

    /**
     * Posts appId, deviceId and sign = md5(appId + deviceId + signKey). The answer's ad maps are
     * stored into GlobalData and saved; every callback runs on the main thread.
     */
    static void requestInit(final Context ctx, final InitCallback<InitData> callback) {
        GlobalData data = DataManager.getInstance().getGlobalData(ctx);
        String deviceId = ActivityUtils.getDeviceId(ctx);
        Map<String, Object> fields = new HashMap<>();
        fields.put("appId", data.getAppId());
        fields.put("deviceId", deviceId);
        // Example: appId "a1", deviceId "d9" and signKey "k" give md5("a1d9k"). An empty device ID
        // simply drops out of the string, while a null appId contributes the text "null".
        fields.put("sign", md5(data.getAppId() + deviceId + data.getSignKey()));
        post(ctx, "/init", fields, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.warn(TAG, "requestInit failed: " + e);
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing a null msg.
                notifyError(callback, ERROR_NETWORK, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject answer = new JSONObject(response.body().string());
                    // A missing or non-integer code throws JSONException and is handled below as
                    // ERROR_NETWORK, as is a body that is not JSON.
                    int code = answer.getInt("code");
                    if (code != 0) {
                        // Any non-zero code goes to the caller unchanged, with msg defaulting to
                        // "" when absent.
                        notifyError(callback, code, answer.optString("msg"));
                        return;
                    }
                    JSONObject maps = answer.getJSONObject("data");
                    // A missing map object gives an empty map, but a missing data object is an
                    // error.
                    final InitData initData = new InitData(toMap(maps.optJSONObject("rewardVideoAdMap")),
                            toMap(maps.optJSONObject("fullScreenVideoAdMap")),
                            toMap(maps.optJSONObject("interactionAdMap")),
                            toMap(maps.optJSONObject("bannerAdMap")));
                    // Storing, saving and onSuccess run together on the main thread in that order,
                    // so the saved GlobalData already holds initData when the caller is told.
                    ActivityUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 保存初始化数据
                            DataManager.getInstance().getGlobalData(ctx).setInitData(initData);
                            DataManager.getInstance().saveGlobalData(ctx);
                            callback.onSuccess(initData);
                        }
                    });
                } catch (JSONException e) {
                    LogUtils.warn(TAG, "requestInit bad answer: " + e);
                    notifyError(callback, ERROR_NETWORK, e.getMessage());
                }
            }
        });
    }

    /**
     * 以 JSON 发送到服务端地址 + path
     */
    static void post(Context ctx, String path, Map<String, Object> fields, Callback callback) {
        Request request = new Request.Builder()
                .url(SpUtils.getString(ctx, "SUPER_AD_SERVER_URL") + path)
                .post(RequestBody.create(new JSONObject(fields).toString(), JSON))
                .build();
        // enqueue returns at once, and the callback later runs on an OkHttp worker thread, which
        // is why callers switch to the main thread themselves.
        client.newCall(request).enqueue(callback);
    }

    private static void notifyError(final InitCallback<InitData> callback, final int code, final String msg) {
        ActivityUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Flattens one JSON level: each value is stored as its string form through optString, and a
     * null object gives an empty map.
     */
    private static HashMap<String, String> toMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints each byte as two lowercase hex digits, treating it as unsigned; for
                // example, -1 becomes "ff", so the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

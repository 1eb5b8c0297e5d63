/*
 * Sends asynchronous GET requests through one shared OkHttpClient, so every call reuses its
 * connection pool and dispatcher threads.
 */
package com.smart.utils;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    // 异步 GET 请求，结果在 okhttp 的线程回调
    public static void requestWithOkHttp(String address, Callback callback) {
        Request request = new Request.Builder().url(address).build();
        client.newCall(request).enqueue(callback);
    }
}

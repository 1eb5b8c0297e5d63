/*
 * Two-outcome result hook; SdkInitializer invokes its methods on the main thread.
 */
package com.elnodex.callback;

/**
 * SDK 内部初始化请求的回调
 */
public interface InitCallback<T> {
    void onSuccess(T result);

    void onError(int code, String msg);
}

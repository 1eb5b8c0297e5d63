/*
 * Public two-outcome callback; failures carry a numeric code plus a message.
 */
package com.elnodex.open;

public interface Callback<T> {

    void onSuccess(T result);

    void onFail(int code, String msg);
}

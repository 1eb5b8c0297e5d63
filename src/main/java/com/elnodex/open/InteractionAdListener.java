/*
 * Interstitial callbacks for the load outcome, a show with its key, a failed show and dismissal.
 */
package com.elnodex.open;

/**
 * 插屏广告回调, 均在UI线程
 */
public interface InteractionAdListener {

    void onLoaded();

    void onLoadFailed(String msg);

    void onShow(InteractionAdResult result);

    void onShowFailed(String msg);

    void onDismiss();
}

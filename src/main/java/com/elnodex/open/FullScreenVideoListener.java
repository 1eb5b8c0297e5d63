/*
 * Full-screen video callbacks: the load outcome, then finished, failed or skipped playback.
 */
package com.elnodex.open;

/**
 * 全屏视频广告回调, 均在UI线程
 */
public interface FullScreenVideoListener {

    void onLoaded();

    void onLoadFailed(String msg);

    void onPlayFinished(FullScreenVideoResult result);

    void onPlayFailed(String msg);

    void onSkipped();
}

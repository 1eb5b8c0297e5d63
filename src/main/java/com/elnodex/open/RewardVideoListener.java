/*
 * Reward video callbacks: the load outcome, then a finished, failed or skipped playback.
 */
package com.elnodex.open;

/**
 * 激励视频广告回调, 均在UI线程
 */
public interface RewardVideoListener {

    void onLoaded();

    void onLoadFailed(String msg);

    /**
     * 达到奖励条件后关闭广告
     */
    void onPlayFinished(RewardVideoResult result);

    void onPlayFailed(String msg);

    void onSkipped();
}

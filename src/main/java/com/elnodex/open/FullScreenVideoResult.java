/*
 * Immutable result that carries only the ad key, set once in the constructor.
 */
package com.elnodex.open;

/**
 * 全屏视频播放结果, key为与游戏方约定的广告key
 */
public class FullScreenVideoResult {
    private final String key;

    public FullScreenVideoResult(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

/*
 * Immutable result that carries only the ad key, fixed at construction.
 */
package com.elnodex.open;

/**
 * 插屏广告展示结果, key为与游戏方约定的广告key
 */
public class InteractionAdResult {
    private final String key;

    public InteractionAdResult(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}

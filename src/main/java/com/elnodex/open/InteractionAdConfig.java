/*
 * Interstitial config that adds a size, with both dimensions defaulting to 0 when unset. The two
 * extra setters return the concrete Builder, so they chain in any order with the inherited key,
 * openId and showWhenLoaded setters.
 */
package com.elnodex.open;

/**
 * 插屏广告配置, 宽高单位dp, 宽度不大于0时按屏幕计算
 */
public class InteractionAdConfig extends AdConfig {
    private float widthDp;
    private float heightDp;

    public float getWidthDp() {
        return widthDp;
    }

    public float getHeightDp() {
        return heightDp;
    }

    public static class Builder extends AdConfig.Builder<InteractionAdConfig, Builder> {

        public Builder() {
            super(new InteractionAdConfig());
        }

        public Builder setWidthDp(float widthDp) {
            config.widthDp = widthDp;
            return this;
        }

        public Builder setHeightDp(float heightDp) {
            config.heightDp = heightDp;
            return this;
        }
    }
}

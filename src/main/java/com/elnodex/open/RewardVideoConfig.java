/*
 * Reward video settings add nothing to AdConfig; the Builder only supplies a new instance.
 */
package com.elnodex.open;

/**
 * 激励视频广告配置
 */
public class RewardVideoConfig extends AdConfig {

    public static class Builder extends AdConfig.Builder<RewardVideoConfig, Builder> {

        public Builder() {
            super(new RewardVideoConfig());
        }
    }
}

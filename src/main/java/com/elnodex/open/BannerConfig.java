/*
 * Banner settings are only the shared key, openId and showWhenLoaded from AdConfig.
 */
package com.elnodex.open;

/**
 * Banner广告配置
 */
public class BannerConfig extends AdConfig {

    public static class Builder extends AdConfig.Builder<BannerConfig, Builder> {

        public Builder() {
            super(new BannerConfig());
        }
    }
}

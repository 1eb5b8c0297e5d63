/*
 * Full-screen video settings add nothing to AdConfig; its Builder just supplies a fresh instance.
 */
package com.elnodex.open;

/**
 * 全屏视频广告配置
 */
public class FullScreenAdConfig extends AdConfig {

    public static class Builder extends AdConfig.Builder<FullScreenAdConfig, Builder> {

        public Builder() {
            super(new FullScreenAdConfig());
        }
    }
}

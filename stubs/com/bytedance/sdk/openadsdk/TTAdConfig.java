/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk), not the real one: only the members
 * the ad SDK calls.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;
    boolean useTextureView, showNotification, supportMultiProcess;
    boolean canUseLocation, canUsePhoneState, canUseWifiState, canUseRWPermission;
    int titleBarStyle;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setUseTextureView(boolean use) {
            config.useTextureView = use;
            return this;
        }

        public Builder setTitleBarStyle(int style) {
            config.titleBarStyle = style;
            return this;
        }

        public Builder setShowNotification(boolean show) {
            config.showNotification = show;
            return this;
        }

        public Builder setSupportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder setCanUseLocation(boolean can) {
            config.canUseLocation = can;
            return this;
        }

        public Builder setCanUsePhoneState(boolean can) {
            config.canUsePhoneState = can;
            return this;
        }

        public Builder setCanUseWifiState(boolean can) {
            config.canUseWifiState = can;
            return this;
        }

        public Builder setCanUseRWPermission(boolean can) {
            config.canUseRWPermission = can;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}

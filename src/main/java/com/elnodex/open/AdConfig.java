/*
 * Shared ad config with a self-typed generic Builder, so setters inherited by subclass builders
 * still return the subclass Builder and chain into its own setters.
 */
package com.elnodex.open;

/**
 * 各类广告配置的公共部分: 与游戏方约定的key, 用户openId, 加载完成后是否直接展示
 */
public abstract class AdConfig {
    String key;
    String openId;
    boolean showWhenLoaded;

    public String getKey() {
        return key;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isShowWhenLoaded() {
        return showWhenLoaded;
    }

    public void setShowWhenLoaded(boolean showWhenLoaded) {
        this.showWhenLoaded = showWhenLoaded;
    }

    @SuppressWarnings("unchecked")
    public static class Builder<C extends AdConfig, B extends Builder<C, B>> {
        final C config;

        /**
         * Package-private, so only builders in this package can create one; each subclass builder
         * passes in a fresh config.
         */
        Builder(C config) {
            this.config = config;
        }

        public B setKey(String key) {
            config.key = key;
            return (B) this;
        }

        public B setOpenId(String openId) {
            config.openId = openId;
            return (B) this;
        }

        public B setShowWhenLoaded(boolean showWhenLoaded) {
            config.showWhenLoaded = showWhenLoaded;
            return (B) this;
        }

        /**
         * build returns the same instance the setters write into, so using the builder after build
         * still changes that config.
         */
        public C build() {
            return config;
        }
    }
}

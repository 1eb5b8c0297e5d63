/*
 * Init options built once through Builder; unset fields default to landscape false and debugMode
 * 1. The Builder writes into a single instance, so each call to build returns the same object.
 */
package com.elnodex.open;

/**
 * 初始化配置
 */
public class InitConfigs {
    private boolean landscape;
    /**
     * 1 正式环境, 0 测试环境
     */
    private int debugMode = 1;

    public boolean isLandscape() {
        return landscape;
    }

    public int getDebugMode() {
        return debugMode;
    }

    public static class Builder {
        private final InitConfigs configs = new InitConfigs();

        public Builder setLandscape(boolean landscape) {
            configs.landscape = landscape;
            return this;
        }

        public Builder setDebugMode(int debugMode) {
            configs.debugMode = debugMode;
            return this;
        }

        public InitConfigs build() {
            return configs;
        }
    }
}

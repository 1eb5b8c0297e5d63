/*
 * Immutable reward outcome holding the ad key, the reward name and amount, and a verification
 * flag. All four are fixed in the constructor with no validation, so a null name or a zero amount
 * passes through unchanged.
 */
package com.elnodex.open;

/**
 * 激励视频播放结果
 */
public class RewardVideoResult {
    private final String key;
    private final String rewardName;
    private final int rewardAmount;
    private final boolean rewardVerify;

    public RewardVideoResult(String key, String rewardName, int rewardAmount, boolean rewardVerify) {
        this.key = key;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
        this.rewardVerify = rewardVerify;
    }

    public String getKey() {
        return key;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public boolean isRewardVerify() {
        return rewardVerify;
    }
}

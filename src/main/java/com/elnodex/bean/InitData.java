/*
 * Ad code IDs returned by the init request, one map per ad kind, each keyed by the key agreed with
 * the game.
 */
package com.elnodex.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务端初始化返回的广告配置：游戏方约定的 key → 广告ID
 */
public class InitData implements Serializable {
    private final HashMap<String, String> rewardVideoAdMap;
    private final HashMap<String, String> fullScreenVideoAdMap;
    private final HashMap<String, String> interactionAdMap;
    private final HashMap<String, String> bannerAdMap;

    /**
     * The maps are stored as given, not copied. SdkInitializer builds them with toMap, which never
     * yields null, so on that path every map is non-null but may be empty.
     */
    public InitData(HashMap<String, String> rewardVideoAdMap, HashMap<String, String> fullScreenVideoAdMap,
                    HashMap<String, String> interactionAdMap, HashMap<String, String> bannerAdMap) {
        this.rewardVideoAdMap = rewardVideoAdMap;
        this.fullScreenVideoAdMap = fullScreenVideoAdMap;
        this.interactionAdMap = interactionAdMap;
        this.bannerAdMap = bannerAdMap;
    }

    /**
     * The getters return the stored maps themselves, so a change made through them changes this
     * object.
     */
    public Map<String, String> getRewardVideoAdMap() {
        return rewardVideoAdMap;
    }

    public Map<String, String> getFullScreenVideoAdMap() {
        return fullScreenVideoAdMap;
    }

    public Map<String, String> getInteractionAdMap() {
        return interactionAdMap;
    }

    public Map<String, String> getBannerAdMap() {
        return bannerAdMap;
    }
}

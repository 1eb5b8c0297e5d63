/*
 * Mutable bag of the SDK's persisted state: init parameters set one at a time, the InitData that
 * SdkInitializer stores after a successful init request, and UserData. It is Serializable, and so
 * are the nested InitData and UserData, so the whole object can be written out and read back.
 * isValid treats any instance without an appId as not yet set up.
 */
package com.elnodex.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * SDK 的全部本地数据：初始化参数、服务端初始化数据和用户数据。由 DataManager 缓存。
 */
public class GlobalData implements Serializable {
    private String appId;
    /**
     * signKey is never sent on its own; SdkInitializer mixes it into the md5 sign of the init
     * request.
     */
    private String signKey;
    private String ttAppId;
    private boolean landscape;
    private boolean debug;
    private boolean flag;
    private InitData initData;
    private UserData userData;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setTtAppId(String ttAppId) {
        this.ttAppId = ttAppId;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public InitData getInitData() {
        return initData;
    }

    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * 存有 appId 即为有效
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(appId);
    }
}

/*
 * Holds the user's openId; only a getter exposes it here.
 */
package com.elnodex.bean;

import java.io.Serializable;

/**
 * 用户数据
 */
public class UserData implements Serializable {
    private String openId;

    public String getOpenId() {
        return openId;
    }
}

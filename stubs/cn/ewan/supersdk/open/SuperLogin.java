/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open): sign-in and billing are not rebuilt here.
 */
package cn.ewan.supersdk.open;

public class SuperLogin {
    private final String openId;
    private final String token;
    private final String sign;

    public SuperLogin(String openId, String token, String sign) {
        this.openId = openId;
        this.token = token;
        this.sign = sign;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getSign() {
        return sign;
    }

    /** 本地账号视为已实名 */
    public boolean isAuthenticated() {
        return true;
    }

    public String getBirthday() {
        return "";
    }

    public String getAreaId() {
        return "";
    }
}

/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open): sign-in and billing are not rebuilt here.
 */
package cn.ewan.supersdk.open;

/** 积分展示所需的角色信息，外加账号 openId */
public class BonusConfig extends CollectInfo {
    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}

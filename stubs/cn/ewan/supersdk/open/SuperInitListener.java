/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open): sign-in and billing are not rebuilt here.
 */
package cn.ewan.supersdk.open;

public interface SuperInitListener {
    void onSuccess();

    void onFail(String errMsg);
}

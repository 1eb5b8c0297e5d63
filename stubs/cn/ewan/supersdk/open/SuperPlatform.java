/*
 * Stand-in for the platform SDK (cn.ewan.supersdk.open): sign-in and billing are not rebuilt here.
 * init needs an app id and a sign key; login answers a local account; logout asks the game for its
 * exit dialog; there is no account switching; pay answers unpaid unless a test set it paid;
 * role data, bonus requests and the lifecycle calls are kept.
 */
package cn.ewan.supersdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SuperPlatform {
    private static final String TAG = "SuperPlatform";
    private static SuperPlatform instance;
    /** 平台收到的生命周期与退出调用，依次记下 */
    private final List<String> calls = new ArrayList<>();
    private String appId;
    private SuperLogin login;
    private boolean paid;
    private CollectInfo collectInfo;
    private BonusConfig bonusConfig;

    public static SuperPlatform getInstance() {
        if (instance == null) {
            instance = new SuperPlatform();
        }
        return instance;
    }

    public void init(Activity activity, InitInfo info, SuperInitListener listener) {
        if (TextUtils.isEmpty(info.getAppId()) || TextUtils.isEmpty(info.getSignKey())) {
            listener.onFail("appId or signKey is empty");
            return;
        }
        appId = info.getAppId();
        listener.onSuccess();
    }

    public String getAppId(Context ctx) {
        return appId;
    }

    /** 本机没有 OAID 服务 */
    public String getOAID(Context ctx) {
        return "";
    }

    public void login(Activity activity, SuperLoginListener listener) {
        login = new SuperLogin("local_" + appId, UUID.randomUUID().toString(), "");
        listener.onLoginSuccess(login);
    }

    public String getTpUid() {
        return login == null ? "" : login.getOpenId();
    }

    public void logout(Activity activity, SuperLogoutListener listener) {
        listener.onGamePopExitDialog();
    }

    public void exit(Activity activity) {
        keep("exit");
        login = null;
    }

    public boolean isHasSwitchAccount() {
        return false;
    }

    /** 不支持切换账号 */
    public void switchAccount(Activity activity) {
    }

    public void pay(Activity activity, PayInfo payInfo, SuperPayListener listener) {
        if (payInfo != null && paid) {
            listener.onComplete();
        } else {
            listener.onFail(payInfo == null ? "bad pay info" : "unpaid");
        }
    }

    /** Only a test's own call sets it paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void collectData(Activity activity, CollectInfo info) {
        collectInfo = info;
    }

    public CollectInfo getCollectInfo() {
        return collectInfo;
    }

    public void showBonusPoints(Activity activity, BonusConfig config) {
        bonusConfig = config;
    }

    public BonusConfig getBonusConfig() {
        return bonusConfig;
    }

    public List<String> getCalls() {
        return calls;
    }

    private void keep(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }

    public void onCreate(Activity activity) {
        keep("onCreate");
    }

    public void onStart(Activity activity) {
        keep("onStart");
    }

    public void onRestart(Activity activity) {
        keep("onRestart");
    }

    public void onResume(Activity activity) {
        keep("onResume");
    }

    public void onPause(Activity activity) {
        keep("onPause");
    }

    public void onStop(Activity activity) {
        keep("onStop");
    }

    public void onDestroy(Activity activity) {
        keep("onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        keep("onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        keep("onActivityResult");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        keep("onRequestPermissionsResult");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        keep("onWindowFocusChanged");
    }
}

/*
 * Holds the game shell's state in static fields that any code can read. init fills the settings
 * through SpUtils, which checks preferences before manifest meta-data. The URL helpers join
 * cdnUrl, gamePath and a file name, so they depend on init having run first. The game version
 * lives in a private preferences file of its own. The pay and role records are rebuilt from JSON
 * text each time and stay null when that text is malformed.
 */
package com.smart.game;

import android.content.Context;
import android.util.Log;

import cn.ewan.supersdk.open.CollectInfo;
import cn.ewan.supersdk.open.PayInfo;
import cn.ewan.supersdk.open.SuperLogin;

import com.elnodex.utils.SpUtils;

import org.json.JSONObject;

/**
 * 游戏壳的数据：设置（manifest 的 meta-data）、线上配置、游戏版本、登录与角色信息
 */
public class SmartData {
    private static final String LOG_TAG = "SmartData";
    private static final String PREFS = "smart_game";
    private static final String KEY_GAME_VERSION = "gameVersion";

    public static String gameId;
    public static String signKey;
    public static String packageId;
    public static String gameCfgUrl;
    public static String platform;
    public static String channel;
    // 线上配置可覆盖
    public static String cdnUrl;
    /**
     * Defaults that the URL helpers join after cdnUrl.
     */
    public static String gamePath = "game";
    public static String gameFile = "index.html";
    public static String versionFile = "version.json";

    public static SuperLogin loginInfo;
    public static PayInfo payInfo;
    public static CollectInfo roleInfo;

    public static void init(Context ctx) {
        gameId = SpUtils.getString(ctx, "SMART_GAME_ID");
        signKey = SpUtils.getString(ctx, "SMART_SIGN_KEY");
        packageId = SpUtils.getString(ctx, "SMART_PACKET_ID");
        gameCfgUrl = SpUtils.getString(ctx, "SMART_CONFIG_URL");
        cdnUrl = SpUtils.getString(ctx, "SMART_CDN_URL");
        platform = SpUtils.getString(ctx, "SMART_PLATFORM");
        channel = SpUtils.getString(ctx, "SMART_CHANNEL");
    }

    public static String getAppCachePath(Context ctx) {
        return ctx.getCacheDir().getAbsolutePath();
    }

    public static String getVersionUrl() {
        // With the defaults and cdnUrl "base" this gives "base/game/version.json". No slash is
        // trimmed, so a cdnUrl ending in "/" yields "base//game/version.json".
        return cdnUrl + "/" + gamePath + "/" + versionFile;
    }

    public static String getGameUrl() {
        return cdnUrl + "/" + gamePath + "/" + gameFile;
    }

    public static String getGameVersion(Context ctx) {
        // Returns "" until saveGameVersion has stored a value.
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_GAME_VERSION, "");
    }

    public static void saveGameVersion(Context ctx, String version) {
        // apply updates the in-memory copy at once, so getGameVersion right after returns the new
        // version even before the disk write ends.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_GAME_VERSION, version).apply();
    }

    // 充值参数，格式错误时不设置
    public static void initPayInfo(String json) {
        // Cleared first, so a failed parse leaves payInfo null instead of keeping the previous
        // order.
        payInfo = null;
        try {
            JSONObject obj = new JSONObject(json);
            PayInfo info = new PayInfo();
            info.setCpOrderId(obj.getString("orderId"));
            // getInt throws JSONException when price is missing or not a number, and the catch
            // below leaves payInfo null.
            info.setPrice(obj.getInt("price"));
            info.setProductName(obj.getString("productName"));
            // Assigned only after every setter has run, so a partly filled PayInfo is not
            // published.
            payInfo = info;
        } catch (Exception e) {
            Log.e(LOG_TAG, "充值参数错误:" + json, e);
        }
    }

    // 角色信息，格式错误时不设置
    public static void initRoleInfo(String json) {
        // Cleared first for the same reason as payInfo: a bad string leaves no earlier role
        // behind.
        roleInfo = null;
        try {
            JSONObject obj = new JSONObject(json);
            CollectInfo info = new CollectInfo();
            info.setServerId(obj.getString("serverId"));
            info.setServerName(obj.getString("serverName"));
            info.setRoleId(obj.getString("roleId"));
            info.setRoleName(obj.getString("roleName"));
            // Published only after all four fields parse, since any missing key throws before this
            // line.
            roleInfo = info;
        } catch (Exception e) {
            Log.e(LOG_TAG, "角色参数错误:" + json, e);
        }
    }
}

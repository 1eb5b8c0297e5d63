/*
 * Keeps one process-wide GlobalData object that is restored lazily from CacheStore under the key
 * "core_data", or created empty when nothing is cached. Every read goes through loadGlobalData,
 * which calls ensureLoaded first. Mutators such as logout and setFlag change the in-memory object
 * and then write the whole object back. clearStorage blanks the cached entry and drops the
 * in-memory copy, so the next read goes back to CacheStore. The package-private ad helpers
 * translate, in both directions, between a game-side key and a server slot ID using the maps held
 * in InitData.
 */
package com.elnodex.core;

import android.content.Context;
import android.text.TextUtils;

import com.elnodex.bean.GlobalData;
import com.elnodex.bean.InitData;
import com.elnodex.bean.UserData;
import com.elnodex.utils.CacheStore;
import com.elnodex.utils.LogUtils;

import java.util.Map;

public class DataManager {
    private static final String TAG = LogUtils.makeTag("DataManager");
    private static DataManager instance = null;
    /**
     * Guards the cache read or write together with any reassignment of globalData; the
     * synchronized methods also hold this instance's monitor.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Null until ensureLoaded runs, and null again after clearStorage.
     */
    private GlobalData globalData;

    private DataManager() {
    }

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only clears storage, so the next access reloads through ensureLoaded.
     */
    public void reset(Context ctx) {
        clearStorage(ctx);
    }


    /********************************* 各类数据获取 **********************************/

    public synchronized GlobalData getGlobalData(Context ctx) {
        return loadGlobalData(ctx);
    }

    public synchronized InitData getInitData(Context ctx) {
        return loadGlobalData(ctx).getInitData();
    }

    public synchronized UserData getUserData(Context ctx) {
        return loadGlobalData(ctx).getUserData();
    }

    /*********************************** 其他数据存取相关 ****************************************/

    public synchronized void logout(Context ctx) {
        // Dropping the user data and persisting it means isLoggedIn stays false even after the
        // object is reloaded from the cache.
        GlobalData globalData = loadGlobalData(ctx);
        globalData.setUserData(null);
        saveGlobalData(ctx);
    }

    public String getOpenId(Context ctx) {
        UserData userData = getUserData(ctx);
        if (userData == null) {
            // No user data yields an empty string instead of null.
            return "";
        }
        return userData.getOpenId();
    }

    public boolean isDataReady(Context ctx) {
        GlobalData globalData = loadGlobalData(ctx);
        // Ready needs both the server's init data and GlobalData's own isValid check.
        return globalData.getInitData() != null && globalData.isValid();
    }

    public void setFlag(Context ctx, boolean usePortalNetworkFirst) {
        GlobalData globalData = loadGlobalData(ctx);
        globalData.setFlag(usePortalNetworkFirst);
        saveGlobalData(ctx);
    }

    public boolean isLoggedIn(Context ctx) {
        UserData userData = getUserData(ctx);
        // Logged in needs user data with a non-empty openId; a UserData whose openId is empty
        // counts as logged out.
        return userData != null && !TextUtils.isEmpty(userData.getOpenId());
    }

    /**************************** 获取服务端配置相关数据的方法********************************/

    /**
     * 根据传入的跟游戏方约定的激励视频广告key，返回统计广告id
     */
    String getRewardAdId(Context ctx, String position) {
        // Before init there is no init data, so no key has an ID yet.
        InitData initData = loadGlobalData(ctx).getInitData();
        return initData == null ? "" : lookupValue(ctx, position, initData.getRewardVideoAdMap());
    }

    /**
     * 根据服务端传递的激励视频广告ID, 获取对应在游戏方设置的key名称
     */
    String getRewardKey(Context ctx, String slotId) {
        // Reverse lookup: returns the game-side key whose value equals the server slot ID.
        return lookupKey(ctx, slotId, loadGlobalData(ctx).getInitData().getRewardVideoAdMap());
    }

    /**
     * 根据传入的跟游戏方约定的全屏视频广告key，返回统计广告id
     */
    String getFullScreenAdId(Context ctx, String position) {
        InitData initData = loadGlobalData(ctx).getInitData();
        return initData == null ? "" : lookupValue(ctx, position, initData.getFullScreenVideoAdMap());
    }

    /**
     * 根据服务端传递的全屏视频广告ID, 获取对应在游戏方设置的key名称
     */
    String getFullScreenKey(Context ctx, String slotId) {
        return lookupKey(ctx, slotId, loadGlobalData(ctx).getInitData().getFullScreenVideoAdMap());
    }

    /**
     * 根据传入的跟游戏方约定的banner广告key，返回统计广告id
     */
    String getBannerAdId(Context ctx, String position) {
        return lookupValue(ctx, position, loadGlobalData(ctx).getInitData().getBannerAdMap());
    }

    /**
     * 根据服务端传递的banner广告ID, 获取对应在游戏方设置的key名称
     */
    String getBannerKey(Context ctx, String slotId) {
        return lookupKey(ctx, slotId, loadGlobalData(ctx).getInitData().getBannerAdMap());
    }

    /**
     * 根据传入的跟游戏方约定的插屏广告key，返回统计广告id
     */
    String getInteractionAdId(Context ctx, String position) {
        InitData initData = loadGlobalData(ctx).getInitData();
        return initData == null ? "" : lookupValue(ctx, position, initData.getInteractionAdMap());
    }

    /**
     * 根据服务端传递的插屏广告ID, 获取对应在游戏方设置的key名称
     */
    String getInteractionKey(Context ctx, String slotId) {
        return lookupKey(ctx, slotId, loadGlobalData(ctx).getInitData().getInteractionAdMap());
    }

    /**
     * 根据key查找map里面对应的具体值
     */
    private String lookupValue(Context ctx, String key, Map<String, String> source) {
        // A blank key or a missing map returns "". A key that is not in the map returns whatever
        // Map.get gives, which is null.
        String value = "";
        if (!TextUtils.isEmpty(key) && source != null) {
            value = source.get(key);
        }
        return value;
    }

    /**
     * 根据value查找map里面对应的key值
     */
    private String lookupKey(Context ctx, String value, Map<String, String> source) {
        String key = "";
        if (!TextUtils.isEmpty(value) && source != null) {
            // Linear scan; if two keys share the same slot ID, the one met first in the map's
            // iteration order wins. For example, {"a"->"7","b"->"7"} may return "a" or "b",
            // depending on the map type.
            for (Map.Entry<String, String> entry : source.entrySet()) {
                if (TextUtils.equals(value, entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        // Reached only when nothing matched or the input was blank, so the result is "".
        return key;
    }

    /**
     * 内部获取GlobalData对象
     */
    private synchronized GlobalData loadGlobalData(Context ctx) {
        // Because this method is synchronized, no other synchronized method, including
        // clearStorage, can null globalData between the load and the return.
        ensureLoaded(ctx);
        return globalData;
    }

    /**
     * 从本地缓存恢复数据，没有缓存时新建
     *
     * @param ctx 为空时从ActivityUtils获取
     */
    public void ensureLoaded(Context ctx) {
        // Fast path without the lock once the data is in memory.
        if (globalData != null) {
            return;
        }
        synchronized (lock) {
            LogUtils.print(TAG, "checkCache restore");
            // Checked again under the lock because another thread may have finished loading while
            // this one waited.
            if (globalData == null) {
                // A null ctx falls back to ActivityUtils.getContext(). The cached object must be a
                // GlobalData, or the cast fails.
                globalData = (GlobalData) CacheStore.getInstance(ctx != null ? ctx : ActivityUtils.getContext()).getObject("core_data");
                if (globalData == null) {
                    LogUtils.print(TAG, "checkCache no data");
                    globalData = new GlobalData();
                }
            }
        }
    }

    public synchronized void saveGlobalData(Context ctx) {
        synchronized (lock) {
            // Writes the whole current object, so any field changed in memory is persisted
            // together with the others.
            CacheStore.getInstance(ctx).putObject("core_data", globalData);
        }
    }

    /**
     * 清除本地缓存的数据
     */
    public synchronized void clearStorage(Context ctx) {
        LogUtils.d(TAG, "clear() called");
        synchronized (lock) {
            // Overwrites the cached entry with an empty string instead of removing it.
            CacheStore.getInstance(ctx).putString("core_data", "");
            // 清空数据
            globalData = null;
        }
    }
}

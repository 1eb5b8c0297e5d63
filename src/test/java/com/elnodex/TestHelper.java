package com.elnodex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared by the Robolectric tests: the stand-in server, singleton reset and waiting on the main looper. */
public final class TestHelper {
    private static final String[] SINGLETONS = {
            "com.elnodex.core.ElnoDexCore", "com.elnodex.core.DataManager", "com.elnodex.core.SdkConfigs",
            "com.elnodex.core.AdSdk", "com.elnodex.utils.CacheStore", "com.elnodex.ui.LoadingDialog",
            "cn.ewan.supersdk.open.SuperPlatform"};

    private TestHelper() {
    }

    /** Nulls every singleton's static instance, so each test starts as a new process would. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                // not a singleton (yet)
            }
        }
        StandInServer.reports().clear();
    }

    /**
     * Starts the stand-in server on a free port once per JVM and points the settings that are not
     * set yet in the default SharedPreferences (ad server, game config, CDN) at it.
     */
    public static int startServer() throws Exception {
        int port = StandInServer.start(0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String base = "http://127.0.0.1:" + port;
        String[][] settings = {{"SUPER_AD_SERVER_URL", base + "/ad"}, {"SMART_CONFIG_URL", base + "/config.json"},
                {"SMART_CDN_URL", base}};
        for (String[] setting : settings) {
            if (!prefs.contains(setting[0])) {
                prefs.edit().putString(setting[0], setting[1]).commit();
            }
        }
        return port;
    }

    public static List<JSONObject> reports() {
        return StandInServer.reports();
    }

    /** Runs the main looper until cond holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}

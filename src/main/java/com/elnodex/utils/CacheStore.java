/*
 * Keeps one process-wide store over a private preferences file. putObject turns Serializable
 * objects into Java-serialized bytes, encodes them as single-line Base64 text and writes them
 * through putString. getObject reverses this, and both an empty entry and any decode failure come
 * back as null. getInstance creates the store lazily under a class lock, checking for an instance
 * before and after taking it.
 */
package com.elnodex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本地缓存：对象序列化后以 Base64 文本存入 SharedPreferences。空字符串读出为 null。
 */
public class CacheStore {
    private static final String TAG = LogUtils.makeTag("CacheStore");
    private static CacheStore instance = null;
    private final SharedPreferences prefs;

    private CacheStore(Context ctx) {
        // The application context lives longer than any activity passed in, so the singleton does
        // not hold the caller's activity.
        prefs = ctx.getApplicationContext().getSharedPreferences("elnodex_cache", Context.MODE_PRIVATE);
    }

    public static CacheStore getInstance(Context ctx) {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore(ctx);
                }
            }
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getObject right after sees the new text.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * A null object is stored as "", which reads back as null.
     */
    public void putObject(String key, Serializable value) {
        String text = "";
        if (value != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                // NO_WRAP keeps the text on one line, and getObject must decode with the same
                // flag.
                text = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                LogUtils.warn(TAG, "putObject failed: " + e);
                // When serialization throws, the method returns before putString, so the entry
                // keeps its previous value rather than being cleared.
                return;
            }
        }
        putString(key, text);
    }

    /**
     * 没有缓存或无法读取时返回 null
     */
    public Object getObject(String key) {
        String text = prefs.getString(key, "");
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            LogUtils.warn(TAG, "getObject failed: " + e);
            return null;
        }
    }
}

/*
 * Each typed getter calls get and converts whatever it finds through its string form. The default
 * is used only when neither source has the key.
 */
package com.elnodex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 读取SDK设置：先读应用默认的 SharedPreferences，没有时读 AndroidManifest 中 application 的
 * meta-data，再没有时用默认值。
 */
public class SpUtils {
    private static final String TAG = LogUtils.makeTag("SpUtils");

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        Object value = get(ctx, key);
        // parseBoolean returns true only for "true" in any letter case, so a value such as "1" or
        // "yes" gives false rather than def.
        return value == null ? def : Boolean.parseBoolean(value.toString());
    }

    /**
     * 不存在时返回 null
     */
    public static String getString(Context ctx, String key) {
        Object value = get(ctx, key);
        return value == null ? null : value.toString();
    }

    public static int getInt(Context ctx, String key, int def) {
        Object value = get(ctx, key);
        // A value that is not a decimal integer throws NumberFormatException instead of returning
        // def.
        return value == null ? def : Integer.parseInt(value.toString());
    }

    /**
     * aapt stores meta-data values typed ("true" as Boolean, "10001" as Integer), so callers
     * convert from the string form.
     */
    private static Object get(Context ctx, String key) {
        // getAll is used instead of a typed getter so that a value stored as a String, Boolean or
        // Integer is found without a ClassCastException.
        Object value = PreferenceManager.getDefaultSharedPreferences(ctx).getAll().get(key);
        if (value != null) {
            return value;
        }
        try {
            Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // An application with no meta-data has a null bundle, which counts as not found.
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.warn(TAG, "get meta-data failed: " + e);
            return null;
        }
    }
}

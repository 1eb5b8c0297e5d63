/*
 * Shows msg as a short toast, and it must be called from the main thread.
 */
package com.elnodex.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}

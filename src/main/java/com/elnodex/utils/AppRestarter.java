/*
 * Quits the app by finishing the context when it is an activity and then killing the current
 * process.
 */
package com.elnodex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class AppRestarter {

    /**
     * 退出应用：关闭传入的 Activity 并结束进程
     */
    public static void exitApp(Context ctx) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
        Process.killProcess(Process.myPid());
    }
}

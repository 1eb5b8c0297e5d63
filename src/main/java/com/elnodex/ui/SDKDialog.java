/*
 * Builds the alert on the given activity and shows it at once. Each button runs its own listener,
 * and a null listener only closes the dialog. Back presses cannot close it, so the user must pick
 * a button.
 */
package com.elnodex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * SDK 提示框：一条消息和两个按钮，不能取消
 */
public class SDKDialog {

    public static void show(Activity activity, String message,
                            String negativeText, DialogInterface.OnClickListener negativeListener,
                            String positiveText, DialogInterface.OnClickListener positiveListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .show();
    }
}

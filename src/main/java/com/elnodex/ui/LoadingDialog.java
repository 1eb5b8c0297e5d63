/*
 * Process-wide single loading dialog. show does nothing while a dialog is visible, and hide
 * dismisses the dialog and drops it, so the next show builds a new one for the given Activity.
 */
package com.elnodex.ui;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 初始化时的加载框，同一时间只显示一个
 */
public class LoadingDialog {
    private static LoadingDialog instance = null;
    private ProgressDialog dialog;

    private LoadingDialog() {
    }

    public static LoadingDialog getInstance() {
        if (instance == null) {
            synchronized (LoadingDialog.class) {
                if (instance == null) {
                    instance = new LoadingDialog();
                }
            }
        }
        return instance;
    }

    public void show(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        // Back presses and outside touches do not close it, so every show needs a matching hide.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

/*
 * The app's start: SmartActivity launched under Robolectric as Android would launch it, against the
 * stand-in server (stubs/standin), then the game page's part played with the bridge calls of a file,
 * one a line ("name" or "name parameter"), each handed to callJavaFunc as the page's js2java does.
 * Prints the game URL loaded and each java2js call, dialog, toast and intent the activity raises.
 * Run: mvn -q test -Dtest=AppStart -Dcalls=start/calls.txt
 */
package com.smart.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.elnodex.TestHelper;
import com.elnodex.core.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private SmartActivity activity;
    private String lastUrl;
    private Dialog lastDialog;
    private int toasts;

    @Test
    public void run() throws Exception {
        TestHelper.reset();
        TestHelper.startServer();
        activity = Robolectric.buildActivity(SmartActivity.class).setup().get();
        settle(10_000, () -> lastUrl != null && DataManager.getInstance().isDataReady(activity));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "start/calls.txt")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] call = line.trim().split(" ", 2);
            System.out.println("page -> " + line.trim());
            activity.callJavaFunc(call[0], call.length > 1 ? call[1] : null);
            settle(1_500, () -> false);
        }
    }

    /** Runs the main looper one task at a time for up to millis, printing what each task shows. */
    private void settle(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                report();
            }
            report();
            Thread.sleep(20);
        }
    }

    private void report() {
        // Each load is a new String, so a repeated call still shows as a new load.
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        if (url != null && url != lastUrl) {
            lastUrl = url;
            System.out.println(url.startsWith("javascript:") ? "page <- " + url.substring(11) : "game URL: " + url);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            String text = "dialog: " + shadowOf(dialog).getTitle();
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                text += " / " + shadowOf(alert).getMessage();
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = alert.getButton(which);
                    text += button != null && button.getText().length() > 0 ? " [" + button.getText() + "]" : "";
                }
            }
            System.out.println(text);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) {
            System.out.println("intent: " + intent.getAction() + " " + intent.getData());
        }
    }
}

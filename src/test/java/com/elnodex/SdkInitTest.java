/*
 * Drives ElnoDexSdk.init under Robolectric with settings written into the app's default
 * preferences. The tests check the callback result, the loading and failure dialogs, the cached
 * result and the reports the local server receives. init(ctx) records each outcome in results,
 * either "ok" or "code message". awaitFailDialog and press let a test answer the failure dialog.
 * The last test checks that SdkConfigs.getInstance gives a second thread a fully read instance
 * while the first thread is still reading.
 */
package com.elnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.elnodex.bean.GlobalData;
import com.elnodex.core.DataManager;
import com.elnodex.core.SdkConfigs;
import com.elnodex.open.Callback;
import com.elnodex.open.ElnoDexSdk;
import com.elnodex.open.InitConfigs;
import com.elnodex.open.InitResult;
import com.elnodex.open.RewardVideoConfig;
import com.elnodex.utils.CacheStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Ad SDK init against the stand-in server, its failure paths, and the ad reports. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private final List<String> results = new ArrayList<>();
    private boolean onMainThread;
    /**
     * Default configs, which a test may replace before calling init.
     */
    private InitConfigs configs = new InitConfigs.Builder().build();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestHelper.reset();
        TestHelper.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void set(String key, String value) {
        // commit writes synchronously, so the setting is in place before init reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    private void init(Context ctx) {
        ElnoDexSdk.getInstance().onCreate(ctx);
        ElnoDexSdk.getInstance().init(ctx, configs, new Callback<InitResult>() {
            @Override
            public void onSuccess(InitResult result) {
                // Recorded so the test can check that success is delivered on the main looper.
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
                results.add("ok");
            }

            @Override
            public void onFail(int code, String msg) {
                results.add(code + " " + msg);
            }
        });
    }

    private void awaitResult() throws Exception {
        TestHelper.waitUntil("init result", () -> !results.isEmpty());
    }

    private AlertDialog awaitFailDialog() throws Exception {
        TestHelper.waitUntil("fail dialog", () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The loading ProgressDialog is also an AlertDialog, so it is excluded in order to
            // wait for the failure dialog itself.
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // idle runs everything queued on the main looper, so the click's effects are visible when
        // press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initStoresAdMapsAndCallsBackOnMainThread() throws Exception {
        // Debug mode 0 leads to the test-environment toast checked below.
        configs = new InitConfigs.Builder().setLandscape(true).setDebugMode(0).build();
        init(activity);
        assertEquals("请注意，您使用的是测试环境", ShadowToast.getTextOfLatestToast());
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        // These three permissions are requested in this order before the server has answered.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        awaitResult();
        assertEquals(Arrays.asList("ok"), results);
        assertTrue(onMainThread);
        // The loading dialog closes once the result is in.
        assertFalse(loading.isShowing());
        assertTrue(DataManager.getInstance().getGlobalData(activity).isLandscape());
        // Each ad type's key maps to its own code id from the server's answer, and the same maps
        // are saved under core_data in CacheStore.
        assertEquals("901000001", DataManager.getInstance().getInitData(activity).getRewardVideoAdMap().get("reward_gold"));
        GlobalData saved = (GlobalData) CacheStore.getInstance(activity).getObject("core_data");
        assertEquals("904000001", saved.getInitData().getBannerAdMap().get("banner_main"));
        assertEquals("903000001", saved.getInitData().getInteractionAdMap().get("inter_pause"));
        assertEquals("902000001", saved.getInitData().getFullScreenVideoAdMap().get("full_level"));
    }

    @Test
    public void errorAnswerShowsFailDialogAndCancelFails() throws Exception {
        set("SUPER_AD_APP_ID", "ad999");
        init(activity);
        AlertDialog dialog = awaitFailDialog();
        // While the failure dialog is showing, no result is delivered until the user picks a
        // button.
        assertTrue(results.isEmpty());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Cancel passes the server's error code and message to onFail.
        assertEquals(Arrays.asList("1001 unknown app"), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reconnectSendsNewRequest() throws Exception {
        set("SUPER_AD_APP_ID", "ad999");
        init(activity);
        AlertDialog dialog = awaitFailDialog();
        // Fixing the app id in memory before pressing the positive button shows that the retry
        // builds a new request from current data.
        DataManager.getInstance().getGlobalData(activity).setAppId("ad10001");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The retry brings the loading dialog back.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        awaitResult();
        assertEquals(Arrays.asList("ok"), results);
    }

    @Test
    public void exitButtonWhenSettingAsks() throws Exception {
        set("SUPER_AD_APP_ID", "ad999");
        set("SUPER_AD_EXIT_WHEN_INIT_FAIL", "true");
        init(activity);
        AlertDialog dialog = awaitFailDialog();
        // With the exit setting on, the negative button reads 退出游戏, and pressing it finishes the
        // activity and kills the process instead of calling back.
        assertEquals("退出游戏", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(results.isEmpty());
    }

    @Test
    public void wrongSignWithoutActivityFailsDirectly() throws Exception {
        set("SUPER_AD_SIGN_KEY", "not_the_key");
        // Given only the application context, no dialog appears and the sign error comes straight
        // back through onFail.
        init(RuntimeEnvironment.getApplication());
        awaitResult();
        assertEquals(Arrays.asList("1002 bad sign"), results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noConnectionWithDialogOffFailsDirectly() throws Exception {
        set("SUPER_AD_SERVER_URL", "http://127.0.0.1:1/ad");
        set("SUPER_AD_SHOW_INIT_FAIL_DIALOG", "false");
        init(activity);
        awaitResult();
        assertTrue(results.get(0), results.get(0).startsWith("-1 "));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void adStagesAreReported() throws Exception {
        // Fixes the Android ID so that each report can be checked for it as deviceId.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        init(activity);
        awaitResult();
        ElnoDexSdk.getInstance().showRewardVideo(activity,
                new RewardVideoConfig.Builder().setKey("reward_gold").setOpenId("u1").build(), null);
        // Waits for the four reports this show produces.
        TestHelper.waitUntil("play report", () -> TestHelper.reports().size() >= 4);
        List<String> events = new ArrayList<>();
        for (JSONObject report : TestHelper.reports()) {
            // event and playState together name each stage, so event "load" with playState 0 gives
            // "load0".
            events.add(report.getString("event") + report.getInt("playState"));
            assertEquals("ad10001", report.getString("appId"));
            assertEquals("a1b2c3", report.getString("deviceId"));
            assertEquals("u1", report.getString("openId"));
            assertEquals("901000001", report.getString("codeId"));
            assertEquals(1, report.getInt("adType"));
        }
        // Sorted so the check does not depend on the order the reports arrive in.
        Collections.sort(events);
        assertEquals(Arrays.asList("load0", "loadSuccess0", "playState1", "show0"), events);
    }

    @Test
    public void settingsReadByOneThreadAreWholeForAnother() throws Exception {
        // reading signals that the first thread is inside getSharedPreferences, and release lets
        // it continue.
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // A context whose getSharedPreferences blocks until released, holding the first
        // getInstance partway through its read.
        Context slow = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                reading.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getSharedPreferences(name, mode);
            }
        };
        // The first thread starts building SdkConfigs and stops inside the read.
        new Thread(() -> SdkConfigs.getInstance(slow)).start();
        reading.await();
        SdkConfigs[] seen = new SdkConfigs[1];
        Thread second = new Thread(() -> seen[0] = SdkConfigs.getInstance(activity));
        second.start();
        // The timed join gives the second thread time to reach getInstance while the first is
        // still blocked.
        second.join(300);
        release.countDown();
        second.join();
        // Whatever instance the second thread received must carry the complete app id.
        assertEquals("ad10001", seen[0].getAppId());
    }
}

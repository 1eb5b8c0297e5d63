/*
 * Tests SmartActivity under Robolectric by launching it against the local HTTP server that
 * TestHelper starts, then driving it the way the game page would, through callJavaFunc. Answers
 * are read back from the URLs the WebView is asked to load. setUp nulls the singletons, clears the
 * recorded URLs, and resets the static ad outcome and the saved login and role info, so each test
 * starts from the same state. The recording shadow fills the shared loaded list. last, count and
 * js search that list for the game page and for java2js.callJsFunc callbacks, and waitUntil runs
 * the main looper until one appears.
 */
package com.smart.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ewan.supersdk.open.BonusConfig;
import cn.ewan.supersdk.open.SuperPlatform;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elnodex.TestHelper;
import com.elnodex.core.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** SmartActivity launched as Android would, driven through the page's bridge calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmartActivityTest.RecordingWebView.class)
public class SmartActivityTest {
    /** Every URL the WebView is asked to load: the game page and each java2js call. */
    static final List<String> loaded = new ArrayList<>();

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Delegating keeps ShadowWebView's own record of the last loaded URL, which other code
            // reads through getLastLoadedUrl.
            super.loadUrl(url);
        }
    }

    /**
     * Kept so the lifecycle test can step the same activity through pause, stop, restart and
     * destroy after launch.
     */
    private ActivityController<SmartActivity> controller;
    private SmartActivity activity;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestHelper.reset();
        base = "http://127.0.0.1:" + TestHelper.startServer();
        loaded.clear();
        // The reward-video test changes this static outcome, so it is cleared here to keep it from
        // carrying into later tests.
        TTAdSdk.outcome = "";
        // Cleared so the showBonus and reward-video checks start with no account and no role.
        SmartData.loginInfo = null;
        SmartData.roleInfo = null;
    }

    private void set(String key, String value) {
        // commit writes synchronously, so the value is in place before the activity reads it at
        // launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    private void launch() throws Exception {
        // setup() runs create, start and resume. The wait then ends once any http URL has been
        // loaded, which is the game page that comes after the config and version fetches.
        controller = Robolectric.buildActivity(SmartActivity.class).setup();
        activity = controller.get();
        TestHelper.waitUntil("game page", () -> last("http") != null);
    }

    private void adReady() throws Exception {
        // The reward-video tests need the ad SDK's data; waitUntil fails the test if it is not
        // ready within 10 s.
        TestHelper.waitUntil("ad SDK init", () -> DataManager.getInstance().isDataReady(activity));
    }

    private void call(String func, String param) {
        // Calls the bridge method directly, as the page's js2java interface would, and does not
        // run the looper itself.
        activity.callJavaFunc(func, param);
    }

    private String last(String prefix) {
        // Keeps overwriting found, so the newest matching URL wins and js reads the latest
        // parameter; null when nothing matches.
        String found = null;
        for (String url : loaded) {
            if (url.startsWith(prefix)) {
                found = url;
            }
        }
        return found;
    }

    private int count(String func) {
        int n = 0;
        for (String url : loaded) {
            // The prefix ends with the quote after the name, so a callback whose name only begins
            // with func is not counted.
            n += url.startsWith("javascript:java2js.callJsFunc('" + func + "'") ? 1 : 0;
        }
        return n;
    }

    /** Waits for the page to be called back with func and returns its parameter ("" when none). */
    private String js(String func) throws Exception {
        // This prefix is the exact text of a callback with no parameters except the closing ")".
        String prefix = "javascript:java2js.callJsFunc('" + func + "'";
        TestHelper.waitUntil(func, () -> last(prefix) != null);
        String url = last(prefix);
        // With no parameter the URL is prefix + ")", one character longer. Otherwise it is prefix
        // + ",'" + escaped text + "')", so two characters are cut at each end and \' and \\ are
        // unescaped. For example, "...callJsFunc('canSwitch','false')" gives "false".
        return url.length() == prefix.length() + 1 ? ""
                : url.substring(prefix.length() + 2, url.length() - 2).replace("\\'", "'").replace("\\\\", "\\");
    }

    private void login() throws Exception {
        call("login", null);
        // Waiting for loginSuccess means later calls run with an account in place.
        js("loginSuccess");
    }

    @Test
    public void launchFetchesConfigAndVersionAndLoadsTheGame() throws Exception {
        launch();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.bgImg.getVisibility());
        assertEquals(activity, shadowOf(activity.webView).getJavascriptInterface("js2java"));
        // Checks that the game URL carries a timestamp t and the game, app, platform, channel and
        // package parameters in this order.
        assertTrue(last("http"), last("http").matches("http://127\\.0\\.0\\.1:\\d+/game/index\\.html\\?t=\\d+"
                + "&gameId=g1001&appId=g1001&platform=android&channel=ewan&packageName=com\\.smart\\.game"));
        // a new version clears the cache and is kept
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        // The version served by the config fetch is saved, which is why the cache was cleared.
        assertEquals("1.0.3", SmartData.getGameVersion(activity));
        // Launch also completes ad SDK init without any bridge call.
        adReady();
    }

    @Test
    public void sameVersionAndBadConfigKeepCacheAndDefaults() throws Exception {
        // With the served version already saved, no change is seen, so the cache is not cleared.
        SmartData.saveGameVersion(RuntimeEnvironment.getApplication(), "1.0.3");
        set("SMART_CONFIG_URL", base + "/game/index.html");
        launch();
        // The config URL points at an HTML page, which does not parse as the config, yet the game
        // still loads from the CDN base.
        assertTrue(last("http").startsWith(base + "/game/index.html?t="));
        assertFalse(shadowOf(activity.webView).wasClearCacheCalled());
    }

    @Test
    public void failedConfigAndVersionFetchStillStartTheGame() throws Exception {
        set("SMART_CONFIG_URL", "http://127.0.0.1:1/config.json");
        set("SMART_CDN_URL", "http://127.0.0.1:1");
        launch();
        // Port 1 is unreachable. The game still loads from the configured CDN URL, the cache is
        // cleared, and no version is saved.
        assertTrue(last("http").startsWith("http://127.0.0.1:1/game/index.html?t="));
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        assertEquals("", SmartData.getGameVersion(activity));
    }

    @Test
    public void failedPlatformInitFetchesNothingAndOffersRetry() throws Exception {
        set("SMART_SIGN_KEY", "");
        // launch() is not used because it would wait for a game page that never loads.
        activity = Robolectric.buildActivity(SmartActivity.class).setup().get();
        // The sleep gives background work time to finish before the looper is idled and the result
        // is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded.isEmpty());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        // Removing the key lets the next platform init succeed, so the retry button leads on to
        // the game page.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("SMART_SIGN_KEY").commit();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHelper.waitUntil("game page", () -> last("http") != null);
    }

    @Test
    public void localAssetsAnswerByPathAndPageFinishHidesCover() throws Exception {
        launch();
        // Registers the .json type so the MIME lookup for the asset yields application/json.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("json", "application/json");
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A path under /game/ is answered from the app's local assets; the first byte read is the
        // JSON's opening brace.
        WebResourceResponse res = client.shouldInterceptRequest(activity.webView,
                base + "/game/resource_1.2.3/default.res.json");
        assertEquals("application/json", res.getMimeType());
        assertEquals('{', res.getData().read());
        // An asset that does not exist yields null, which leaves the request to the WebView.
        assertNull(client.shouldInterceptRequest(activity.webView, base + "/game/resource_1.2.3/none.json"));
        client.onPageFinished(activity.webView, last("http"));
        assertEquals(View.GONE, activity.bgImg.getVisibility());
    }

    /**
     * The account's openId and tpuId match, the token is not empty, and the sign, birthday and
     * areaId fields are present.
     */
    @Test
    public void loginAnswersTheAccount() throws Exception {
        launch();
        login();
        JSONObject json = new JSONObject(js("loginSuccess"));
        assertEquals("local_g1001", json.getString("openId"));
        assertEquals(json.getString("openId"), json.getString("tpuId"));
        assertFalse(json.getString("token").isEmpty());
        assertTrue(json.getBoolean("isAuthenticated"));
        assertTrue(json.has("sign") && json.has("birthday") && json.has("areaId"));
    }

    @Test
    public void logoutAndBackShowTheExitDialog() throws Exception {
        launch();
        call("logout", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏？", shadowOf(dialog).getMessage());
        // The negative button only dismisses the dialog and leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());

        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit != dialog && exit.isShowing());
        // System.exit would end the test JVM: refuse it and see that it was asked for
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The SecurityException from the refused exit propagates out of the click or the idled
            // looper task that makes it.
            assertThrows(SecurityException.class, () -> {
                exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            });
        } finally {
            // Restored in finally so the refusing manager cannot affect later tests even if the
            // assertion fails.
            System.setSecurityManager(null);
        }
        // The platform's exit is recorded before the process exit is attempted, and the activity
        // has started finishing.
        assertTrue(SuperPlatform.getInstance().getCalls().contains("exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAccountSwitching() throws Exception {
        launch();
        call("canSwitch", null);
        // canSwitch answers false, yet a switch request still notifies the game.
        assertEquals("false", js("canSwitch"));
        call("switch", null);
        js("onNoticeGameToSwitchAccount");
    }

    @Test
    public void payAnswersUnpaidPaidAndBadJson() throws Exception {
        launch();
        String order = "{\"orderId\":\"o1\",\"price\":6,\"productName\":\"60钻石\"}";
        call("pay", order);
        // The first pay fails because the platform is not paid yet; after setPaid(true) the same
        // order succeeds.
        js("payFailed");
        SuperPlatform.getInstance().setPaid(true);
        call("pay", order);
        js("paySuccess");
        call("pay", "{bad json");
        // Malformed JSON fails without starting a payment, so payFailed is counted twice and no
        // payInfo is kept.
        assertEquals(2, count("payFailed"));
        assertNull(SmartData.payInfo);
    }

    @Test
    public void submitAndShowBonusReachThePlatform() throws Exception {
        launch();
        String role = "{\"serverId\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r9\",\"roleName\":\"勇士\"}";
        call("submit", role);
        assertEquals("勇士", SuperPlatform.getInstance().getCollectInfo().getRoleName());
        call("showBonus", null);
        // showBonus before login sets no bonus config, even after a role has been submitted.
        assertNull(SuperPlatform.getInstance().getBonusConfig());
        login();
        call("showBonus", null);
        BonusConfig bonus = SuperPlatform.getInstance().getBonusConfig();
        assertEquals("local_g1001", bonus.getOpenId());
        // After login the bonus carries the account's openId and every field of the submitted
        // role.
        assertEquals(Arrays.asList("s1", "一区", "r9", "勇士"),
                Arrays.asList(bonus.getServerId(), bonus.getServerName(), bonus.getRoleId(), bonus.getRoleName()));
    }

    @Test
    public void openUrlStartsView() throws Exception {
        launch();
        call("openUrl", "https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void deviceInfoAnswersElevenFields() throws Exception {
        launch();
        call("getDeviceInfo", null);
        JSONObject json = new JSONObject(js("setDeviceInfo"));
        // The device-info answer has exactly 11 fields.
        assertEquals(11, json.length());
        assertEquals(Build.MODEL, json.getString("model"));
        assertEquals("1.0", json.getString("version"));
        assertTrue(json.getBoolean("fullScreen"));
        assertFalse(json.getString("uuid").isEmpty());
    }

    @Test
    public void preLoadRewardVideoOnlyWhenLoggedInAndNotLoaded() throws Exception {
        launch();
        adReady();
        call("preLoadRewardVideo", "reward_gold");
        shadowOf(Looper.getMainLooper()).idle();
        // Before login a preload answers nothing.
        assertEquals(0, count("rewardVideoLoaded") + count("rewardVideoLoadFail"));
        login();
        call("preLoadRewardVideo", "reward_gold");
        js("rewardVideoLoaded");
        call("preLoadRewardVideo", "reward_gold");
        shadowOf(Looper.getMainLooper()).idle();
        // After one load the same code is not loaded again, so rewardVideoLoaded stays at 1.
        assertEquals(1, count("rewardVideoLoaded"));
    }

    @Test
    public void showRewardVideoAnswersEachOutcome() throws Exception {
        launch();
        adReady();
        login();
        call("showRewardVideo", "reward_gold");
        JSONObject json = new JSONObject(js("rewardVideoPlayFinish"));
        assertEquals("reward_gold", json.getString("codeId"));
        assertEquals("金币", json.getString("rewardName"));
        assertEquals(10, json.getInt("rewardAmount"));
        assertTrue(json.getBoolean("rewardVerify"));
        // Each outcome set on TTAdSdk is mapped to its own page callback.
        String[][] outcomes = {{"skip", "rewardVideoSkip"}, {"error", "rewardVideoPlayFail"}, {"loadFail", "rewardVideoLoadFail"}};
        for (String[] outcome : outcomes) {
            TTAdSdk.outcome = outcome[0];
            call("showRewardVideo", "reward_gold");
            js(outcome[1]);
        }
    }

    @Test
    public void rewardVideoBeforeAdSdkReadyFails() throws Exception {
        set("SUPER_AD_SERVER_URL", "http://127.0.0.1:1/ad");
        launch();
        login();
        call("preLoadRewardVideo", "reward_gold");
        js("rewardVideoLoadFail");
        call("showRewardVideo", "reward_gold");
        js("rewardVideoPlayFail");
        assertEquals(0, count("rewardVideoPlayFinish"));
    }

    @Test
    public void lifecycleReachesPlatformAndWebView() throws Exception {
        launch();
        // Clearing the flags first shows that the immersive flags are applied again during the
        // lifecycle steps.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        activity.onActivityResult(1, 0, null);
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        activity.onWindowFocusChanged(true);
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.webView).wasOnPauseCalled() && shadowOf(activity.webView).wasOnResumeCalled());
        // Each activity callback is forwarded to the platform.
        assertTrue(SuperPlatform.getInstance().getCalls().containsAll(Arrays.asList("onCreate", "onStart", "onResume",
                "onPause", "onStop", "onRestart", "onNewIntent", "onActivityResult", "onRequestPermissionsResult",
                "onWindowFocusChanged", "onDestroy")));
    }
}

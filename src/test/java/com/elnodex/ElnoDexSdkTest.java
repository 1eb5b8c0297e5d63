/*
 * Runs the ad calls of ElnoDexSdk under Robolectric and records every listener callback as a short
 * string in events. Each step's list is compared in order and then cleared. setUp resets the SDK
 * state through TestHelper, starts the local server and builds a live activity. init runs onCreate
 * and then init and waits for success. Each test sets TTAdSdk.outcome to choose how the next ad
 * behaves, such as skipped, failed or failing to render. tearDown clears it so the next test
 * starts on the normal path.
 */
package com.elnodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elnodex.core.AdSdk;
import com.elnodex.open.BannerConfig;
import com.elnodex.open.BannerListener;
import com.elnodex.open.Callback;
import com.elnodex.open.ElnoDexSdk;
import com.elnodex.open.FullScreenAdConfig;
import com.elnodex.open.FullScreenVideoListener;
import com.elnodex.open.FullScreenVideoResult;
import com.elnodex.open.IElnoDex;
import com.elnodex.open.InitConfigs;
import com.elnodex.open.InitResult;
import com.elnodex.open.InteractionAdConfig;
import com.elnodex.open.InteractionAdListener;
import com.elnodex.open.InteractionAdResult;
import com.elnodex.open.RewardVideoConfig;
import com.elnodex.open.RewardVideoListener;
import com.elnodex.open.RewardVideoResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ad calls through ElnoDexSdk against the ad network stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ElnoDexSdkTest {
    /**
     * The message every failure callback and the toast carry when an ad call arrives before init
     * has finished, as adCallsBeforeInitFailAndStartInit shows.
     */
    private static final String NOT_INIT = "广告SDK尚未初始化，请稍后再试";
    /**
     * The message for a null open id, a null key or a key with no configured ad, as
     * everyCheckEndsInItsFailureCallback shows.
     */
    private static final String INVALID_PARAM = "参数无效";
    /**
     * The callback log in arrival order; await compares it with the expected list and then empties
     * it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One listener serves every ad type because Recorder implements all four listener interfaces.
     */
    private final Recorder recorder = new Recorder();
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * The view last delivered to the banner onLoaded callback.
     */
    private View banner;

    @Before
    public void setUp() throws Exception {
        TestHelper.reset();
        // Also cleared here, so each test starts from the normal ad outcome even if an earlier run
        // left a value behind.
        TTAdSdk.outcome = "";
        TestHelper.startServer();
        // setup takes the activity through create, start and resume, so the SDK sees a live
        // activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TTAdSdk.outcome = "";
    }

    private static IElnoDex sdk() {
        return ElnoDexSdk.getInstance();
    }

    private void init() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read.
        final boolean[] done = {false};
        // onCreate starts the ad network, as onCreateStartsAdNetwork checks, before init fetches
        // the configuration.
        sdk().onCreate(activity);
        sdk().init(activity, new InitConfigs.Builder().build(), new Callback<InitResult>() {
            @Override
            public void onSuccess(InitResult result) {
                done[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        TestHelper.waitUntil("init", () -> done[0]);
    }

    private void await(String... expected) throws Exception {
        // Waits until at least as many events as expected have arrived, then compares the whole
        // list, so an extra or out-of-order event fails the test.
        TestHelper.waitUntil(Arrays.toString(expected), () -> events.size() >= expected.length);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private RewardVideoConfig reward(String key) {
        // showWhenLoaded is false, so load only caches the ad and a separate show must play it.
        return new RewardVideoConfig.Builder().setKey(key).setOpenId("u1").setShowWhenLoaded(false).build();
    }

    private FullScreenAdConfig fullScreen() {
        return new FullScreenAdConfig.Builder().setKey("full_level").setOpenId("u1").build();
    }

    private InteractionAdConfig interaction() {
        return new InteractionAdConfig.Builder().setKey("inter_pause").setOpenId("u1").build();
    }

    private BannerConfig banner() {
        return new BannerConfig.Builder().setKey("banner_main").setOpenId("u1").build();
    }

    /** The seven ad calls with one activity, key and open id. */
    private void callAll(Activity a, String key, String openId) {
        // Every call uses recorder, so awaitFailures expects exactly seven failure events in this
        // order.
        sdk().loadRewardVideo(a, new RewardVideoConfig.Builder().setKey(key).setOpenId(openId).build(), recorder);
        sdk().showRewardVideo(a, new RewardVideoConfig.Builder().setKey(key).setOpenId(openId).build(), recorder);
        sdk().loadFullScreenVideo(a, new FullScreenAdConfig.Builder().setKey(key).setOpenId(openId).build(), recorder);
        sdk().showFullScreenVideo(a, new FullScreenAdConfig.Builder().setKey(key).setOpenId(openId).build(), recorder);
        sdk().loadInteractionAd(a, new InteractionAdConfig.Builder().setKey(key).setOpenId(openId).build(), recorder);
        sdk().showInteractionAd(a, new InteractionAdConfig.Builder().setKey(key).setOpenId(openId).build(), recorder);
        // Banners have no show call, because loadBannerAd hands the view back through onLoaded.
        sdk().loadBannerAd(a, new BannerConfig.Builder().setKey(key).setOpenId(openId).build(), recorder);
    }

    private void awaitFailures(String msg) throws Exception {
        // Reward and full-screen shows report playFailed, while the interaction show reports
        // showFailed, following the listener methods each interface offers.
        await("loadFailed " + msg, "playFailed " + msg, "loadFailed " + msg, "playFailed " + msg,
                "loadFailed " + msg, "showFailed " + msg, "loadFailed " + msg);
    }

    @Test
    public void onCreateStartsAdNetwork() {
        // This null depends on TestHelper.reset in setUp having cleared the client from any
        // earlier test.
        assertNull(AdSdk.getInstance().getAdNative());
        sdk().onCreate(activity);
        assertNotNull(AdSdk.getInstance().getAdNative());
    }

    @Test
    public void rewardVideoLoadedAdIsTakenOnceByShow() throws Exception {
        init();
        assertFalse(sdk().isRewardVideoLoaded(activity, "reward_gold"));
        sdk().loadRewardVideo(activity, reward("reward_gold"), recorder);
        await("loaded");
        assertTrue(sdk().isRewardVideoLoaded(activity, "reward_gold"));
        sdk().showRewardVideo(activity, reward("reward_gold"), recorder);
        await("finished reward_gold 金币 10 true");
        // The show consumed the cached ad, so it no longer counts as loaded.
        assertFalse(sdk().isRewardVideoLoaded(activity, "reward_gold"));
    }

    @Test
    public void showWhenLoadedShowsAfterLoad() throws Exception {
        init();
        RewardVideoConfig config = reward("reward_gold");
        // With nothing cached, show loads first and then plays, giving loaded before finished.
        sdk().showRewardVideo(activity, config, recorder);
        await("loaded", "finished reward_gold 金币 10 true");
        // Show did not change the caller's flag, so the same config used for load below only
        // caches.
        assertFalse(config.isShowWhenLoaded());
        sdk().loadRewardVideo(activity, config, recorder);
        await("loaded");
        // A config with showWhenLoaded true makes load both cache and play, and the ad is consumed
        // afterwards.
        sdk().loadRewardVideo(activity, new RewardVideoConfig.Builder().setKey("reward_gold").setOpenId("u1")
                .setShowWhenLoaded(true).build(), recorder);
        await("loaded", "finished reward_gold 金币 10 true");
        assertFalse(sdk().isRewardVideoLoaded(activity, "reward_gold"));
    }

    @Test
    public void showLeavesCallersConfigForItsNextLoad() throws Exception {
        init();
        FullScreenAdConfig full = fullScreen();
        sdk().showFullScreenVideo(activity, full, recorder);
        await("loaded", "finished full_level");
        // Reusing the config the show received still gives a plain load, with only loaded
        // reported; the interaction ad below behaves the same way.
        sdk().loadFullScreenVideo(activity, full, recorder);
        await("loaded");
        InteractionAdConfig inter = interaction();
        sdk().showInteractionAd(activity, inter, recorder);
        // An interaction ad reports show with its key and then dismiss.
        await("loaded", "show inter_pause", "dismiss");
        sdk().loadInteractionAd(activity, inter, recorder);
        await("loaded");
    }

    /** Runs main-thread tasks one at a time until the ad's data is in, before its video is cached or it renders. */
    private static void runUntil(BooleanSupplier adArrived) {
        while (!adArrived.getAsBoolean()) {
            // runOneTask runs only the next queued main-looper task, unlike idle, so the loop can
            // stop partway through the load.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void secondShowBeforeAdIsReadyShowsItOnce() throws Exception {
        init();
        sdk().showRewardVideo(activity, reward("reward_gold"), recorder);
        runUntil(() -> sdk().isRewardVideoLoaded(activity, "reward_gold"));
        // The first show is still in progress when the second arrives; a single loaded and
        // finished pair proves the ad plays only once.
        sdk().showRewardVideo(activity, reward("reward_gold"), recorder);
        await("loaded", "finished reward_gold 金币 10 true");
        sdk().showFullScreenVideo(activity, fullScreen(), recorder);
        runUntil(() -> sdk().isFullScreenVideoLoaded(activity, "full_level"));
        sdk().showFullScreenVideo(activity, fullScreen(), recorder);
        await("loaded", "finished full_level");
        sdk().showInteractionAd(activity, interaction(), recorder);
        runUntil(() -> sdk().isInteractionAdLoaded(activity, "inter_pause"));
        sdk().showInteractionAd(activity, interaction(), recorder);
        await("loaded", "show inter_pause", "dismiss");
    }

    @Test
    public void rewardOnlyAfterVerify() throws Exception {
        init();
        // The skip outcome gives onSkipped and no finished event, so no reward is reported.
        TTAdSdk.outcome = "skip";
        sdk().showRewardVideo(activity, reward("reward_gold"), recorder);
        await("loaded", "skipped");
        // An error during play comes back through playFailed with the SDK's display-failure
        // message.
        TTAdSdk.outcome = "error";
        sdk().showRewardVideo(activity, reward("reward_gold"), recorder);
        await("loaded", "playFailed 广告展示失败");
    }

    @Test
    public void fullScreenVideoFinishedOrSkipped() throws Exception {
        init();
        sdk().loadFullScreenVideo(activity, fullScreen(), recorder);
        await("loaded");
        assertTrue(sdk().isFullScreenVideoLoaded(activity, "full_level"));
        sdk().showFullScreenVideo(activity, fullScreen(), recorder);
        // A cached full-screen ad plays with no new loaded event and is then no longer loaded.
        await("finished full_level");
        assertFalse(sdk().isFullScreenVideoLoaded(activity, "full_level"));
        TTAdSdk.outcome = "skip";
        sdk().showFullScreenVideo(activity, fullScreen(), recorder);
        // With nothing cached, the skip case loads first and then reports skipped.
        await("loaded", "skipped");
    }

    @Test
    public void interactionAdRendersShowsAndDismisses() throws Exception {
        init();
        sdk().loadInteractionAd(activity, interaction(), recorder);
        await("loaded");
        assertTrue(sdk().isInteractionAdLoaded(activity, "inter_pause"));
        sdk().showInteractionAd(activity, interaction(), recorder);
        // Showing the cached interaction ad gives show and dismiss without another loaded event.
        await("show inter_pause", "dismiss");
        assertFalse(sdk().isInteractionAdLoaded(activity, "inter_pause"));
    }

    @Test
    public void bannerHandsRenderedViewToCaller() throws Exception {
        init();
        sdk().loadBannerAd(activity, banner(), recorder);
        await("banner");
        assertNotNull(banner);
        // The view arrives without a parent, so the caller can add it to its own layout.
        assertNull(banner.getParent());
    }

    @Test
    public void adNetworkFailuresEndInLoadFailed() throws Exception {
        init();
        // loadFail makes the load report the network's own message, here "no ad".
        TTAdSdk.outcome = "loadFail";
        sdk().loadRewardVideo(activity, reward("reward_gold"), recorder);
        await("loadFailed no ad");
        TTAdSdk.outcome = "renderFail";
        sdk().showInteractionAd(activity, interaction(), recorder);
        // A render failure during an interaction show is reported through onLoadFailed rather than
        // onShowFailed.
        await("loadFailed 广告展示失败");
        // The failed render leaves nothing cached.
        assertFalse(sdk().isInteractionAdLoaded(activity, "inter_pause"));
        sdk().loadBannerAd(activity, banner(), recorder);
        await("loadFailed 广告展示失败");
    }

    @Test
    public void isLoadedBeforeInitAnswersFalse() {
        sdk().onCreate(activity);
        // onCreate alone does not make ads loadable, so without init each isLoaded query answers
        // false.
        assertFalse(sdk().isRewardVideoLoaded(activity, "reward_gold"));
        assertFalse(sdk().isFullScreenVideoLoaded(activity, "full_level"));
        assertFalse(sdk().isInteractionAdLoaded(activity, "inter_pause"));
    }

    @Test
    public void adCallsBeforeInitFailAndStartInit() throws Exception {
        init();
        // Resetting after a successful init leaves the SDK uninitialized again, so the calls below
        // take the not-initialized path.
        TestHelper.reset();
        sdk().onCreate(activity);
        callAll(activity, "reward_gold", "u1");
        // Still empty right after the calls, so the failures are delivered later rather than
        // inside the calls themselves.
        assertTrue(events.isEmpty());
        awaitFailures(NOT_INIT);
        assertEquals(NOT_INIT, ShadowToast.getTextOfLatestToast());
        // The failed calls also started an init, and waiting for the latest dialog to close lets
        // the load below succeed.
        TestHelper.waitUntil("lazy init", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        sdk().loadRewardVideo(activity, reward("reward_gold"), recorder);
        await("loaded");
    }

    @Test
    public void initSuccessSurvivesMainActivityRecreation() throws Exception {
        // Names this activity class as the main activity in the default preferences, so the
        // recreated activity below matches that setting.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("SUPER_AD_MAIN_ACTIVITY_NAME", Activity.class.getName()).commit();
        init();
        Bundle state = new Bundle();
        // The saved bundle is what the recreated activity receives, and the reset in between drops
        // the SDK's in-memory state.
        controller.saveInstanceState(state);
        TestHelper.reset();
        // onCreate gets the application context here, because the recreated activity does not
        // exist yet.
        sdk().onCreate(RuntimeEnvironment.getApplication());
        Activity recreated = Robolectric.buildActivity(Activity.class).setup(state).get();
        sdk().loadRewardVideo(recreated, reward("reward_gold"), recorder);
        // The load succeeds although init was not called again after the reset.
        await("loaded");
    }

    @Test
    public void everyCheckEndsInItsFailureCallback() throws Exception {
        init();
        Activity finished = Robolectric.buildActivity(Activity.class).setup().get();
        // A finishing activity fails the activity check, so all seven calls report the
        // invalid-activity message.
        finished.finish();
        callAll(finished, "reward_gold", "u1");
        awaitFailures("Activity无效");
        // A null open id, a null key and a key with no configured ad each make all seven calls
        // fail with INVALID_PARAM.
        callAll(activity, "reward_gold", null);
        awaitFailures(INVALID_PARAM);
        callAll(activity, null, "u1");
        awaitFailures(INVALID_PARAM);
        callAll(activity, "unknown", "u1");
        awaitFailures(INVALID_PARAM);
    }

    /**
     * Each callback appends a short tag. The two onLoaded and two onPlayFinished overloads are
     * told apart by their parameter types.
     */
    private class Recorder implements RewardVideoListener, FullScreenVideoListener, InteractionAdListener, BannerListener {
        @Override
        public void onLoaded() {
            events.add("loaded");
        }

        @Override
        public void onLoaded(View view) {
            // Kept so that bannerHandsRenderedViewToCaller can inspect the view.
            banner = view;
            events.add("banner");
        }

        @Override
        public void onLoadFailed(String msg) {
            events.add("loadFailed " + msg);
        }

        @Override
        public void onPlayFinished(RewardVideoResult r) {
            // A verified reward from reward_gold gives "finished reward_gold 金币 10 true".
            events.add("finished " + r.getKey() + " " + r.getRewardName() + " " + r.getRewardAmount() + " " + r.isRewardVerify());
        }

        @Override
        public void onPlayFinished(FullScreenVideoResult r) {
            events.add("finished " + r.getKey());
        }

        @Override
        public void onPlayFailed(String msg) {
            events.add("playFailed " + msg);
        }

        @Override
        public void onSkipped() {
            events.add("skipped");
        }

        @Override
        public void onShow(InteractionAdResult r) {
            events.add("show " + r.getKey());
        }

        @Override
        public void onShowFailed(String msg) {
            events.add("showFailed " + msg);
        }

        @Override
        public void onDismiss() {
            events.add("dismiss");
        }
    }
}

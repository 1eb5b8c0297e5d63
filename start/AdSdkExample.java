/*
 * The ad SDK's README example, run under Robolectric against the stand-in server (stubs/standin):
 * init from an Activity, then a full-screen video, an interaction ad and a banner, each loaded and
 * shown by key, printing every listener call.
 * Run: mvn -q test -Dtest=AdSdkExample
 */
package com.elnodex;

import android.app.Activity;
import android.view.View;

import com.elnodex.open.BannerConfig;
import com.elnodex.open.BannerListener;
import com.elnodex.open.Callback;
import com.elnodex.open.ElnoDexSdk;
import com.elnodex.open.FullScreenAdConfig;
import com.elnodex.open.FullScreenVideoListener;
import com.elnodex.open.FullScreenVideoResult;
import com.elnodex.open.InitConfigs;
import com.elnodex.open.InitResult;
import com.elnodex.open.InteractionAdConfig;
import com.elnodex.open.InteractionAdListener;
import com.elnodex.open.InteractionAdResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs as a JUnit test so Robolectric provides the Activity, the main looper and the
 * SharedPreferences that startServer writes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    @Test
    public void run() throws Exception {
        // The singletons are reset first so the SDK is initialised fresh, and the server URLs are
        // written before init reads them.
        TestHelper.reset();
        TestHelper.startServer();
        // A plain Activity is enough, because the SDK is only handed an Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        start(activity);
        // Only the banner callbacks and init failure set done. If the chain stops earlier on a
        // load, play or show failure, waitUntil fails the run after 10 s.
        TestHelper.waitUntil("the banner", () -> done);
    }

    private boolean done;

    private void start(final Activity activity) {
        // onCreate is called before init, in the order the SDK is given the Activity.
        ElnoDexSdk.getInstance().onCreate(activity);
        // setLandscape(false) configures the SDK for portrait.
        InitConfigs configs = new InitConfigs.Builder().setLandscape(false).build();
        ElnoDexSdk.getInstance().init(activity, configs, new Callback<InitResult>() {
            @Override
            public void onSuccess(InitResult result) {
                System.out.println("init onSuccess");
                // The chain continues only from onSuccess: init, then full-screen video, then
                // interaction ad, then banner.
                showFullScreenVideo(activity);
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println("init onFail: " + code + " " + msg);
                done = true;
            }
        });
    }

    private void showFullScreenVideo(final Activity activity) {
        // The key selects the ad to load, and the same config object is passed to both load and
        // show.
        final FullScreenAdConfig config = new FullScreenAdConfig.Builder()
                .setKey("full_level").setOpenId("player1").build();
        ElnoDexSdk.getInstance().loadFullScreenVideo(activity, config, new FullScreenVideoListener() {
            @Override
            public void onLoaded() {
                System.out.println("full-screen onLoaded");
                // Passing this routes the play callbacks to this same listener, so onPlayFinished
                // can start the next step.
                ElnoDexSdk.getInstance().showFullScreenVideo(activity, config, this);
            }

            @Override
            public void onLoadFailed(String msg) {
                System.out.println("full-screen onLoadFailed: " + msg);
            }

            @Override
            public void onPlayFinished(FullScreenVideoResult result) {
                System.out.println("full-screen onPlayFinished: " + result.getKey());
                // Only a finished play moves on to the interaction ad; a skip or play failure ends
                // the chain.
                showInteractionAd(activity);
            }

            @Override
            public void onPlayFailed(String msg) {
                System.out.println("full-screen onPlayFailed: " + msg);
            }

            @Override
            public void onSkipped() {
                System.out.println("full-screen onSkipped");
            }
        });
    }

    private void showInteractionAd(final Activity activity) {
        final InteractionAdConfig config = new InteractionAdConfig.Builder()
                .setKey("inter_pause").setOpenId("player1").build();
        ElnoDexSdk.getInstance().loadInteractionAd(activity, config, new InteractionAdListener() {
            @Override
            public void onLoaded() {
                System.out.println("interaction onLoaded");
                // Shows the ad as soon as it has loaded, again reusing this listener for the show
                // callbacks.
                ElnoDexSdk.getInstance().showInteractionAd(activity, config, this);
            }

            @Override
            public void onLoadFailed(String msg) {
                System.out.println("interaction onLoadFailed: " + msg);
            }

            @Override
            public void onShow(InteractionAdResult result) {
                System.out.println("interaction onShow: " + result.getKey());
            }

            @Override
            public void onShowFailed(String msg) {
                System.out.println("interaction onShowFailed: " + msg);
            }

            @Override
            public void onDismiss() {
                System.out.println("interaction onDismiss");
                // The banner is loaded only after the interaction ad is dismissed.
                loadBanner(activity);
            }
        });
    }

    private void loadBanner(Activity activity) {
        BannerConfig config = new BannerConfig.Builder().setKey("banner_main").setOpenId("player1").build();
        ElnoDexSdk.getInstance().loadBannerAd(activity, config, new BannerListener() {
            @Override
            public void onLoaded(View view) {
                System.out.println("banner onLoaded: " + view.getClass().getSimpleName());
                // A banner that loads delivers its view; either banner outcome sets done and ends
                // the wait.
                done = true;
            }

            @Override
            public void onLoadFailed(String msg) {
                System.out.println("banner onLoadFailed: " + msg);
                done = true;
            }
        });
    }
}

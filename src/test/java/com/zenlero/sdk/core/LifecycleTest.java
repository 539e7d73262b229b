/*
 * Robolectric tests of how a playing ad reacts to its activity being paused and resumed, to the
 * app-level pause and resume calls, and to a rotation. Each test starts from playing(), which
 * makes a fresh host, waits for ad101.mp4 to be cached, starts the SDK and launches the ad
 * activity. The tests then check the player state, the results the host has collected, or the
 * video surface's size.
 */
package com.zenlero.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.ViewGroup;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /**
     * Set by playing(). The tests read its app and the results it has collected.
     */
    private Host host;

    /**
     * Returns the controller so that a test can drive pause, resume and configuration changes on
     * the same activity that is playing the ad.
     */
    private ActivityController<ZenleroActivity> playing() throws Exception {
        host = new Host(15000);
        ZenleroSDK.init(host.app, "game1", "main");
        host.awaitCached("ad101.mp4");
        ZenleroSDK.zenleroStart();
        ActivityController<ZenleroActivity> ad = host.launchAd();
        Host.pass(3000);
        return ad;
    }

    @Test
    public void pauseHoldsTheVideoAndResumeGoesOn() throws Exception {
        ActivityController<ZenleroActivity> ad = playing();
        ad.pause();
        // The player is read through a static field of zenlero_ads_player, so the check sees that
        // one player rather than anything held by the activity.
        assertFalse(zenlero_ads_player.mediaPlayer.isPlaying());
        Host.pass(5000);

        ad.resume();
        // The test polls instead of asserting at once, which leaves room for playback to restart
        // some time after resume.
        Host.waitFor("the video again", () -> zenlero_ads_player.mediaPlayer.isPlaying());
        Host.pass(13000);
        host.awaitResult(ZenleroResult.SUCCESS);
        // Exactly one SUCCESS is expected. So the pause of 5000 produced neither an ERROR nor a
        // second result.
        assertEquals(Arrays.asList(ZenleroResult.SUCCESS), host.results);
    }

    @Test
    public void aPausePastTheTimeoutIsAnError() throws Exception {
        playing().pause();
        // Held paused for 11000 rather than the 5000 of the test above, the ad ends in ERROR
        // instead of SUCCESS.
        Host.pass(11000);
        host.awaitResult(ZenleroResult.ERROR);
    }

    @Test
    public void theAppsResumeBringsThePlayingAdBack() throws Exception {
        playing();
        // Pause and resume are called with the application, not the ad activity. After them, the
        // next activity started on the app has to be the ad activity again.
        ZenleroSDK.onPause(host.app);
        ZenleroSDK.onResume(host.app);
        assertEquals(ZenleroActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationReLaysTheVideo() throws Exception {
        ActivityController<ZenleroActivity> ad = playing();
        // The LayoutParams object is read once, before the rotation. The asserts below pass only
        // if the player writes the new size into this same object.
        ViewGroup.LayoutParams surface = Host.player().surfaceView.getLayoutParams();
        int portraitWidth = surface.width;

        // setQualifiers changes the resources' configuration, and a copy of that configuration is
        // what the controller hands to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(host.app.getResources().getConfiguration());
        ad.configurationChange(landscape);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, landscape.orientation);
        // In landscape the surface takes the full display height, and its width must differ from
        // the portrait width saved above.
        assertEquals(host.app.getResources().getDisplayMetrics().heightPixels, surface.height);
        assertNotEquals(portraitWidth, surface.width);
    }
}

/*
 * Tests how the video ad is shown. Each test builds a Host (online device, storage granted, a
 * decoder for videos of the given length) and starts the SDK in a slot whose ad is known: main
 * gives ad101, card gives ad102 with an end card, and capped and dated give ad103. Most tests wait
 * for the video to be cached, start the ad, and move the device clock with Host.pass. Their checks
 * read the player's views, the results the listener heard (host.results), and the tracking
 * requests counted in the test servers' request log.
 */
package com.zenlero.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdShowTest {
    /**
     * Starting the SDK returns at once, so the helper waits for the video file to be cached and
     * unqueued; only then do checkAdStatus and zenleroStart find a ready ad.
     */
    private Host start(int videoMs, String channel, String video) throws Exception {
        Host host = new Host(videoMs);
        ZenleroSDK.init(host.app, "game1", channel, new String[] {"casual"});
        host.awaitCached(video);
        return host;
    }

    /** Starts the SDK in the given slot, shows its ad, and lets it play for playMs. */
    private Host playing(int videoMs, String channel, String video, int playMs) throws Exception {
        Host host = start(videoMs, channel, video);
        // zenleroStart makes the SDK start ZenleroActivity; launchAd then builds that activity and
        // waits until the video is playing.
        ZenleroSDK.zenleroStart();
        host.launchAd();
        Host.pass(playMs);
        return host;
    }

    /** The player once its skip countdown has ended, with the skip and click buttons showing. */
    private static zenlero_ads_player pastTheCountdown() throws InterruptedException {
        zenlero_ads_player player = Host.player();
        // The skip button only becomes visible once the skip countdown has run out, so its
        // visibility marks the end of the countdown.
        Host.waitFor("the skip and click buttons", () -> player.skipButton0.getVisibility() == View.VISIBLE);
        return player;
    }

    @Test
    public void theAdPlaysWithTheRemainingSecondsAndTheSkipCountdown() throws Exception {
        // Two seconds into a 15 s ad the skip countdown is still running.
        playing(15000, "main", "ad101.mp4", 2000);

        zenlero_ads_player player = Host.player();
        // The label shows the remaining whole seconds, followed by its suffix. For example, at
        // position 2000 ms it reads (15000 - 2000) / 1000 = 13. The expected text is recomputed on
        // each poll because the position keeps moving.
        Host.waitFor("the remaining seconds", () -> player.label.getText().toString()
                .equals((15000 - zenlero_ads_player.mediaPlayer.getCurrentPosition()) / 1000 + "초"));
        // While counting down, skipButton3 is shown, and both the skip button and the click layout
        // stay hidden.
        assertEquals(View.VISIBLE, player.skipButton3.getVisibility());
        assertEquals(View.GONE, player.skipButton0.getVisibility());
        assertEquals(View.GONE, player.clickLayout.getVisibility());
    }

    @Test
    public void theAdPlaysWhenTheButtonImagesCannotBeDownloaded() throws Exception {
        Host host = start(15000, "main", "ad101.mp4");
        // The bitmap cache is static and outlives earlier tests in the same JVM, so it is emptied
        // to force the button images to be fetched again.
        Field cache = zenlero_ads_player.class.getDeclaredField("bitmapCache");
        cache.setAccessible(true);
        ((LruCache<?, ?>) cache.get(null)).evictAll();
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // the image server is out of reach
            public List<Proxy> select(URI uri) {
                // Requests to cdn.example go through a proxy on localhost port 9 so that those
                // image downloads fail; every other host is reached directly.
                return List.of(uri.getHost().equals("cdn.example") ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 9)) : Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException failure) {
            }
        });
        try {
            ZenleroSDK.zenleroStart();
            host.launchAd();
        } finally {
            // The default selector is restored even if the launch fails, so later tests can reach
            // the image server.
            ProxySelector.setDefault(network);
        }
        Host.pass(16000);
        // The ad must still play to its end and report SUCCESS without its button images.
        host.awaitResult(ZenleroResult.SUCCESS);
    }

    @Test
    public void aMissingManifestEntryIsToldInDebugBuilds() throws Exception {
        Host host = new Host(15000);
        // The debuggable flag and the removed ZenleroActivity entry together make a debug build
        // whose manifest lacks the ad activity.
        host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(host.app.getPackageManager()).removeActivity(new ComponentName(host.app, ZenleroActivity.class));
        ZenleroSDK.init(host.app, "game1", "main");
        ZenleroSDK.zenleroStart();
        // The test checks right after zenleroStart, so it expects the toast to be shown within
        // that call, exactly once.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void skipAfterTheCountdownStopsTheVideoAndReportsSkip() throws Exception {
        // Six seconds in is past the skip countdown.
        Host host = playing(15000, "main", "ad101.mp4", 6000);
        zenlero_ads_player player = pastTheCountdown();

        player.skipButton0.performClick();
        Host.pass(1000);
        // After skipping, the static media player is cleared to null, and SKIP is the only result
        // reported.
        assertNull(zenlero_ads_player.mediaPlayer);
        assertEquals(Arrays.asList(ZenleroResult.SKIP), host.results);
    }

    @Test
    public void skipShowsTheEndCardWhenTheAdHasOne() throws Exception {
        // The card slot's 10 s ad102 has an end card, so skipping it leads to the card instead of
        // ending the ad.
        Host host = playing(10000, "card", "ad102.mp4", 6000);
        zenlero_ads_player player = pastTheCountdown();

        player.skipButton0.performClick();
        Host.pass(1000);
        assertEquals(View.VISIBLE, player.webContainer.getVisibility());
        // No result is reported while the end card shows. The skip is tracked as ad 102's progress
        // event, exactly once.
        assertTrue(host.results.isEmpty());
        Host.waitFor("the skip tracking", () -> host.count("GET /track/102/progress") == 1);
    }

    @Test
    public void clickThroughTracksOpensTheLandingPageAndReportsOnce() throws Exception {
        Host host = playing(15000, "main", "ad101.mp4", 6000);
        zenlero_ads_player player = pastTheCountdown();

        // A click is tracked once, opens the landing page in Chrome with ACTION_VIEW, and ends the
        // ad.
        player.clickButton.performClick();
        Host.waitFor("the click tracking", () -> host.count("GET /track/101/click") == 1);
        Intent landing = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(Uri.parse("http://ads.example/landing/101"), landing.getData());
        assertEquals("com.android.chrome", landing.getPackage());
        Host.pass(1000);
        // A click on the video counts as a skip: one SKIP and nothing more after a further second.
        assertEquals(Arrays.asList(ZenleroResult.SKIP), host.results);
    }

    @Test
    public void landingPagesOpenByTheirScheme() throws Exception {
        Host host = new Host(15000);
        ZenleroSDK.init(host.app, "game1", "main");
        // No ad is played here. The landing URL and scheme are set on the player directly, and the
        // static startLandingActivity is called for each case.
        zenlero_ads_player player = Host.player();
        List<String[]> cases = Arrays.asList(
                new String[] {"market://details?id=com.example.castle", Intent.ACTION_VIEW, "market://details?id=com.example.castle"},
                new String[] {"intent://open#Intent;scheme=castle;package=com.example.castle;end", Intent.ACTION_VIEW, "market://details?id=com.example.castle"},
                new String[] {"tel:0123456789", Intent.ACTION_DIAL, "tel:0123456789"},
                new String[] {"sms:0123456789", Intent.ACTION_SENDTO, "sms:0123456789"});
        for (String[] each : cases) {
            player.landingUrl = each[0];
            player.urlScheme = "deeplink";
            zenlero_ads_player.startLandingActivity(player, true);
            Intent started = shadowOf(host.app).getNextStartedActivity();
            // The URL is passed as the assertion message, so a failure names its case.
            assertEquals(each[0], each[1], started.getAction());
            assertEquals(each[0], Uri.parse(each[2]), started.getData());
        }
    }

    @Test
    public void anAdWhoseVideoIsNotCachedYetIsNoAd() throws Exception {
        Host host = new Host(15000);
        ZenleroSDK.init(host.app, "game1", "main");
        java.io.File video = new java.io.File(AdCacheManager.rootDir, "ad101.mp4");
        host.awaitCached("ad101.mp4");
        // The video is deleted after it was cached, so the ad exists but its file does not.
        video.delete();

        ZenleroSDK.checkAdStatus(host.app);
        // The ad is then reported as NOAD, and the SDK downloads the video again.
        host.awaitResult(ZenleroResult.NOAD);
        host.awaitCached("ad101.mp4");
    }

    @Test
    public void aDailyCapStopsTheAdPastItsCount() throws Exception {
        Host host = start(8000, "capped", "ad103.mp4");
        // The capped slot's frequency rule lets the first check answer ADREADY and the second
        // NOAD, without the ad being played. Results are cleared before each round so that each
        // wait sees only its own round's answer.
        for (ZenleroResult expected : new ZenleroResult[] {ZenleroResult.ADREADY, ZenleroResult.NOAD}) {
            host.results.clear();
            ZenleroSDK.checkAdStatus(host.app);
            host.awaitResult(expected);
        }
    }

    @Test
    public void aDatedCapStopsTheAdPastItsCount() throws Exception {
        Host host = start(8000, "dated", "ad103.mp4");
        // The dated slot's rule allows two ADREADY checks before NOAD.
        for (ZenleroResult expected : new ZenleroResult[] {ZenleroResult.ADREADY, ZenleroResult.ADREADY, ZenleroResult.NOAD}) {
            host.results.clear();
            ZenleroSDK.checkAdStatus(host.app);
            host.awaitResult(expected);
        }
    }

    @Test
    public void eachTrackingPointIsHitOnce() throws Exception {
        // Nine seconds of an 8 s video take it past its end.
        Host host = playing(8000, "capped", "ad103.mp4", 9000);
        host.awaitResult(ZenleroResult.SUCCESS);

        String[] points = {"start", "firstQuartile", "midpoint", "thirdQuartile", "progress", "complete"};
        for (String point : points) {
            // Each point must first be requested at least once. After a further second, each must
            // have been requested exactly once, so a point tracked again later also fails.
            Host.waitFor(point, () -> host.count("GET /track/103/" + point) > 0);
        }
        Host.pass(1000);
        for (String point : points) {
            assertEquals(point, 1, host.count("GET /track/103/" + point));
        }
    }
}

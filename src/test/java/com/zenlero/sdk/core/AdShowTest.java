package com.zenlero.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdShowTest {
    private Host start(int videoMs, String channel, String video) throws Exception {
        Host host = new Host(videoMs);
        ZenleroSDK.init(host.app, "game1", channel, new String[] {"casual"});
        host.awaitCached(video);
        return host;
    }

    @Test
    public void theAdPlaysWithTheRemainingSecondsAndTheSkipCountdown() throws Exception {
        Host host = start(15000, "main", "ad101.mp4");
        ZenleroSDK.zenleroStart();
        host.launchAd();
        Host.pass(2000);

        zenlero_ads_player player = Host.player();
        Host.waitFor("the remaining seconds", () -> player.label.getText().toString()
                .equals((15000 - zenlero_ads_player.mediaPlayer.getCurrentPosition()) / 1000 + "초"));
        assertEquals(View.VISIBLE, player.skipButton3.getVisibility());
        assertEquals(View.GONE, player.skipButton0.getVisibility());
        assertEquals(View.GONE, player.clickLayout.getVisibility());
    }

    @Test
    public void aMissingManifestEntryIsToldInDebugBuilds() throws Exception {
        Host host = new Host(15000);
        host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(host.app.getPackageManager()).removeActivity(new ComponentName(host.app, ZenleroActivity.class));
        ZenleroSDK.init(host.app, "game1", "main");
        ZenleroSDK.zenleroStart();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void skipAfterTheCountdownStopsTheVideoAndReportsSkip() throws Exception {
        Host host = start(15000, "main", "ad101.mp4");
        ZenleroSDK.zenleroStart();
        host.launchAd();
        Host.pass(6000);
        zenlero_ads_player player = Host.player();
        Host.waitFor("the skip button", () -> player.skipButton0.getVisibility() == View.VISIBLE);

        player.skipButton0.performClick();
        Host.pass(1000);
        assertNull(zenlero_ads_player.mediaPlayer);
        assertEquals(Arrays.asList(ZenleroResult.SKIP), host.results);
    }

    @Test
    public void skipShowsTheEndCardWhenTheAdHasOne() throws Exception {
        Host host = start(10000, "card", "ad102.mp4");
        ZenleroSDK.zenleroStart();
        host.launchAd();
        Host.pass(6000);
        zenlero_ads_player player = Host.player();
        Host.waitFor("the skip button", () -> player.skipButton0.getVisibility() == View.VISIBLE);

        player.skipButton0.performClick();
        Host.pass(1000);
        assertEquals(View.VISIBLE, player.webContainer.getVisibility());
        assertTrue(host.results.isEmpty());
        assertEquals(1, host.count("GET /track/102/progress"));
    }

    @Test
    public void clickThroughTracksOpensTheLandingPageAndReportsOnce() throws Exception {
        Host host = start(15000, "main", "ad101.mp4");
        ZenleroSDK.zenleroStart();
        host.launchAd();
        Host.pass(6000);
        zenlero_ads_player player = Host.player();
        Host.waitFor("the click button", () -> player.clickLayout.getVisibility() == View.VISIBLE);

        player.clickButton.performClick();
        Host.waitFor("the click tracking", () -> count(host, "GET /track/101/click") == 1);
        Intent landing = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(Uri.parse("http://ads.example/landing/101"), landing.getData());
        assertEquals("com.android.chrome", landing.getPackage());
        Host.pass(1000);
        assertEquals(Arrays.asList(ZenleroResult.SKIP), host.results);
    }

    @Test
    public void landingPagesOpenByTheirScheme() throws Exception {
        Host host = new Host(15000);
        ZenleroSDK.init(host.app, "game1", "main");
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
        video.delete();

        ZenleroSDK.checkAdStatus(host.app);
        host.awaitResult(ZenleroResult.NOAD);
        host.awaitCached("ad101.mp4");
    }

    @Test
    public void aDailyCapStopsTheAdPastItsCount() throws Exception {
        Host host = start(8000, "capped", "ad103.mp4");
        for (ZenleroResult expected : new ZenleroResult[] {ZenleroResult.ADREADY, ZenleroResult.NOAD}) {
            host.results.clear();
            ZenleroSDK.checkAdStatus(host.app);
            host.awaitResult(expected);
        }
    }

    @Test
    public void aDatedCapStopsTheAdPastItsCount() throws Exception {
        Host host = start(8000, "dated", "ad103.mp4");
        for (ZenleroResult expected : new ZenleroResult[] {ZenleroResult.ADREADY, ZenleroResult.ADREADY, ZenleroResult.NOAD}) {
            host.results.clear();
            ZenleroSDK.checkAdStatus(host.app);
            host.awaitResult(expected);
        }
    }

    @Test
    public void eachTrackingPointIsHitOnce() throws Exception {
        Host host = start(8000, "capped", "ad103.mp4");
        ZenleroSDK.zenleroStart();
        host.launchAd();
        Host.pass(9000);
        host.awaitResult(ZenleroResult.SUCCESS);

        String[] points = {"start", "firstQuartile", "midpoint", "thirdQuartile", "progress", "complete"};
        for (String point : points) {
            Host.waitFor(point, () -> count(host, "GET /track/103/" + point) > 0);
        }
        Host.pass(1000);
        for (String point : points) {
            assertEquals(point, 1, host.count("GET /track/103/" + point));
        }
    }

    static long count(Host host, String request) {
        try {
            return host.count(request);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

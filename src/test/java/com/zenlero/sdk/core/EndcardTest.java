/*
 * Tests the end card that follows a video ad. playToTheEndCard plays the slot's ten-second ad to
 * its end and stores the Host, the ad activity's controller and the player in fields for the
 * test's later steps. It returns the JsBridge registered as "Android" on the player's web view,
 * and the tests drive the card page through it just as the page's script would. Checks cover the
 * posted page, tracking requests, listener results, replays and whether the activity finishes.
 */
package com.zenlero.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class EndcardTest {
    private Host host;
    private ActivityController<ZenleroActivity> ad;
    private zenlero_ads_player player;

    /** Plays the ten-second ad of the "card" channel to its end card. */
    private JsBridge playToTheEndCard() throws Exception {
        return playToTheEndCard("card");
    }

    /** Plays the channel's ten-second ad (ad102.mp4) to its end card, the given videos taken out of the cache. */
    private JsBridge playToTheEndCard(String channel, String... outOfCache) throws Exception {
        host = new Host(10000);
        ZenleroSDK.init(host.app, "game1", channel);
        host.awaitCached("ad102.mp4");
        // The listed files are awaited before they are deleted, so that a download still running
        // cannot write them back afterwards.
        host.awaitCached(outOfCache);
        for (String file : outOfCache) {
            // Taking a video out of the cache makes the SDK pass over that ad for the slot's next
            // one.
            assertTrue(new File(AdCacheManager.rootDir, file).delete());
        }
        ZenleroSDK.zenleroStart();
        ad = host.launchAd();
        player = Host.player();
        // Eleven seconds take the 10 s video past its end. The end card is showing once the media
        // player is released and the web container is visible.
        Host.pass(11000);
        Host.waitFor("the end card", () -> zenlero_ads_player.mediaPlayer == null && player.webContainer.getVisibility() == View.VISIBLE);
        return (JsBridge) shadowOf(player.webView).getJavascriptInterface("Android");
    }

    @Test
    public void theCardPageIsPostedAndShownAfterTheVideo() throws Exception {
        playToTheEndCard();
        Host.PostingWebView web = Shadow.extract(player.webView);
        // The card page is posted, not just loaded, with a form body that carries the SDK version,
        // the ad number, the package, the media id, the slot and two end-card images.
        assertEquals("http://ads.adserver.example/card/android/type2/index.html", web.postedUrl);
        assertEquals("version=1.1.3&ads_no=102&package=com.zenlero.sdk&media=game1&slot=card"
                + "&endcardImg1=https://cdn.example/card.png&endcardImg2=https://cdn.example/card.png", web.postedData);
        // Host resets the debugging flag to false before each test, and the flag must stay false
        // here.
        assertFalse("a release build's web views stay closed to remote debugging", Host.PostingWebView.debugging);
        // The end card is tracked once when it shows, and no result is reported while it is
        // showing.
        Host.waitFor("the end-card tracking", () -> host.count("GET /track/102/endcard") == 1);
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void clickOnTheCardTracksOpensTheLandingPageAndCloses() throws Exception {
        // A click from the card page reports SUCCESS, opens the market landing page, is tracked
        // once and finishes the ad activity.
        playToTheEndCard().clickEvent();
        host.awaitResult(ZenleroResult.SUCCESS);

        Intent landing = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.castle"), landing.getData());
        Host.waitFor("the click tracking", () -> host.count("GET /track/102/click") == 1);
        assertTrue(ad.get().isFinishing());
        Host.pass(1000);
        // A further second must not bring a second SUCCESS.
        assertEquals(Arrays.asList(ZenleroResult.SUCCESS), host.results);
    }

    @Test
    public void closeOnTheCardClosesAndReports() throws Exception {
        // Closing the card reports SUCCESS once and finishes the activity.
        playToTheEndCard().closeEndcard();
        host.awaitResult(ZenleroResult.SUCCESS);
        Host.pass(1000);

        assertEquals(Arrays.asList(ZenleroResult.SUCCESS), host.results);
        assertTrue(ad.get().isFinishing());
    }

    @Test
    public void replayPlaysTheSameAdAgain() throws Exception {
        // the slot's first ad (106) has its video out of the cache, so its second (107) plays
        playToTheEndCard("pair", "ad101.mp4").rePlay();
        // The slot's ad requests are counted: start-up made one, and the replay must make a
        // second.
        Host.waitFor("the replay request", () -> host.count("GET /cgi-bin/ads.fcgi/game1/pair$") == 2);
        // The replay request asks for the ad just shown by its number, 107.
        assertEquals(1, host.count("&ads_no=107&"));
        Host.waitFor("the video again", () -> zenlero_ads_player.mediaPlayer != null && zenlero_ads_player.mediaPlayer.isPlaying());

        Host.pass(11000);
        Host.waitFor("the end card again", () -> zenlero_ads_player.mediaPlayer == null && player.webContainer.getVisibility() == View.VISIBLE);
        // Ad 107's start is tracked on each play, so two plays give two.
        Host.waitFor("the second start", () -> host.count("GET /track/107/start") == 2);
        // A replay reports no result; the result only comes when the card is closed.
        assertTrue(host.results.isEmpty());

        ((JsBridge) shadowOf(player.webView).getJavascriptInterface("Android")).closeEndcard();
        host.awaitResult(ZenleroResult.SUCCESS);
        // A later check makes a third request for the slot. Only the replay's request carried an
        // ad number.
        ZenleroSDK.checkAdStatus(host.app);
        host.awaitResult(ZenleroResult.ADREADY);
        assertEquals(3, host.count("GET /cgi-bin/ads.fcgi/game1/pair$"));
        assertEquals("only the replay asks for one ad", 1, host.count("&ads_no="));
    }

    @Test
    public void backClosesTheAdOnlyWhenTheCardPageFailedToLoad() throws Exception {
        playToTheEndCard();
        // Back is ignored while the card page is up.
        ad.get().onBackPressed();
        assertFalse(ad.get().isFinishing());

        // An error on the page's main-frame request (code -2, WebViewClient.ERROR_HOST_LOOKUP)
        // marks the card page as failed, after which back finishes the activity.
        shadowOf(player.webView).getWebViewClient().onReceivedError(player.webView, new FailedRequest(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        ad.get().onBackPressed();
        assertTrue(ad.get().isFinishing());
    }

    /** The web engine's record of the card page's request. */
    private static class FailedRequest implements WebResourceRequest {
        public Uri getUrl() {
            return Uri.parse("http://ads.adserver.example/card/android/type2/index.html");
        }

        public boolean isForMainFrame() {
            return true;
        }

        public boolean isRedirect() {
            return false;
        }

        public boolean hasGesture() {
            return false;
        }

        public String getMethod() {
            return "POST";
        }

        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}

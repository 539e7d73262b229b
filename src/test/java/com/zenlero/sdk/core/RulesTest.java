/*
 * Checks two inputs to the SDK's ad rules. The first is AdConfig's parsing of a VAST ad answer
 * into parallel lists with one entry per ad. The second is AdCacheManager's per-day count files,
 * read for today, summed over a number of days, or summed over a date range. A last test runs the
 * SDK against a channel whose dated frequency rule has lapsed, and expects the ad to stay
 * available on repeated checks.
 */
package com.zenlero.sdk.core;

import static org.junit.Assert.assertEquals;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad answer's format and the frequency counts. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void theVastAnswerFillsOneEntryPerAdInEachList() throws Exception {
        // The URL names zone game1 and channel card. The getters are read right after
        // construction, so the answer is loaded while AdConfig is built.
        AdConfig config = new AdConfig("http://ads.example/cgi-bin/ads.fcgi/game1/card$device?xml=vast");
        assertEquals(Arrays.asList("0"), config.getResultCodes());
        assertEquals(Arrays.asList("102"), config.getAdNoList());
        assertEquals(Arrays.asList("c102"), config.getContents());
        assertEquals(Arrays.asList("http://ads.adserver.example/creative/ad102.mp4"), config.getFileUrls());
        assertEquals(Arrays.asList("00:00:10.000"), config.getDurations());
        // getTrackingUrls takes AdConfig's own event index: 3 gives the firstQuartile URL and 6
        // gives the progress URL.
        assertEquals(Arrays.asList("http://ads.example/track/102/firstQuartile"), config.getTrackingUrls(3));
        assertEquals(Arrays.asList("http://ads.example/track/102/progress"), config.getTrackingUrls(6));
        assertEquals(Arrays.asList("http://ads.example/track/102/complete"), config.getLastTrackUrls());
        assertEquals(Arrays.asList("http://ads.example/track/102/click"), config.getExtraUrls());
        assertEquals(Arrays.asList("market://details?id=com.example.castle"), config.getLandingUrls());
        assertEquals(Arrays.asList("type2"), config.getAdTypes());
        assertEquals(Arrays.asList("true"), config.getShowEndcardFlags());
        // UrlList holds three URLs joined by '^'. Index 1 is the end-card page, whose path is
        // built from the ad's type.
        assertEquals("http://ads.adserver.example/card/android/type2/index.html", config.getUrlLists().get(0).split("\\^")[1]);
    }

    @Test
    public void theNoAdAnswerIsMinusOne() throws Exception {
        AdConfig config = new AdConfig("http://ads.example/cgi-bin/ads.fcgi/game1/empty$device?xml=vast");
        // With no ad, the answer still carries one entry with ResultCode -1 and empty fields. So
        // each list has one element, and the file URL is an empty string.
        assertEquals(Arrays.asList("-1"), config.getResultCodes());
        assertEquals(Arrays.asList(""), config.getFileUrls());
    }

    @Test
    public void countsAddUpOverTheirDays() throws Exception {
        new Host(0);
        AdCacheManager cache = new AdCacheManager();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar date = Calendar.getInstance();
        String today = day.format(date.getTime());
        new File(AdCacheManager.freqDir).mkdirs();
        // Files for today and the three days before it get 2, 3, 0 and 5, named
        // p_ad9_<yyyyMMdd>_i.txt. The calendar steps back one day after each write.
        for (int count : new int[] {2, 3, 0, 5}) {
            Files.writeString(new File(AdCacheManager.freqDir, "p_ad9_" + day.format(date.getTime()) + "_i.txt").toPath(), "" + count);
            date.add(Calendar.DATE, -1);
        }
        String yesterday = day.format(new java.util.Date(System.currentTimeMillis() - 86400000L));

        // readCount reads only today's file, giving 2.
        assertEquals("2", cache.readCount("p", "ad9", "i"));
        // Two days means today and yesterday: 2 + 3 = 5. Seven days take in all four files: 2 + 3
        // + 0 + 5 = 10.
        assertEquals("5", cache.sumCountsForDays("p", "ad9", "i", 2));
        assertEquals("10", cache.sumCountsForDays("p", "ad9", "i", 7));
        // The range includes both ends, so yesterday's 3 plus today's 2 gives 5. A range holding
        // none of the written days gives "0", not an empty string.
        assertEquals("5", cache.sumCountsInRange("p", "ad9", "i", yesterday, today));
        assertEquals("outside its window", "0", cache.sumCountsInRange("p", "ad9", "i", "20200101", "20200131"));
    }

    @Test
    public void aDatedRuleOutsideItsWindowDoesNotCap() throws Exception {
        Host host = new Host(8000);
        ZenleroSDK.init(host.app, "game1", "expired");
        host.awaitCached("ad103.mp4");
        // Two checks in a row must both give ADREADY, so the lapsed rule did not cap the ad after
        // the first check. The results are cleared each round, so the second wait needs a fresh
        // result.
        for (int i = 0; i < 2; i++) {
            host.results.clear();
            ZenleroSDK.checkAdStatus(host.app);
            host.awaitResult(ZenleroResult.ADREADY);
        }
    }
}

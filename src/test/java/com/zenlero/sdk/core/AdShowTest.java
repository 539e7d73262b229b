package com.zenlero.sdk.core;

import static org.junit.Assert.assertEquals;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdShowTest {
    @Test
    public void showsAnAdThroughToSuccess() throws Exception {
        Host host = new Host(15000);
        ZenleroSDK.init(host.app, "game1", "main", new String[] {"casual"});
        host.awaitCached("ad101.mp4");

        ZenleroSDK.zenleroStart();
        host.launchAd();
        Host.pass(16000);
        host.awaitResult(ZenleroResult.SUCCESS);
        System.out.println(host.requests());
        assertEquals(Arrays.asList(ZenleroResult.SUCCESS), host.results);
    }
}

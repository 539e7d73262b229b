/*
 * Tests the SDK's start-up work under Robolectric. This covers init prefetching creatives and
 * installing a crash reporter, start-up without storage permission, the test-server mode,
 * SdkLoader's core version check and download, crash traces stored and then sent on the next init,
 * and the advertising id in ad requests. Most asserts count the requests the host recorded that
 * contain a text fragment, so 1 means exactly one match and 0 means none. Two tests create a
 * second Host, named next, and check what the first one left behind.
 */
package com.zenlero.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zenlero.sdk.SdkLoader;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /** A started SDK, its crash reporter installed. */
    private static Host initialised() throws Exception {
        Host host = new Host(15000);
        ZenleroSDK.init(host.app, "game1", "main");
        // The reporter is polled for rather than asserted at once. Tests that throw must wait
        // until it is the default handler, or the crash would reach whatever handler was there
        // before.
        Host.waitFor("the crash reporter", () -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        return host;
    }

    @Test
    public void initPrefetchesTheCreativesAndInstallsTheCrashReporter() throws Exception {
        Host host = new Host(15000);
        // Of the three categories, only the first two reach the creative list request, joined by
        // '|' as cat2=casual|kr. "unsent" does not appear there.
        ZenleroSDK.init(host.app, "game1", "main", new String[] {"casual", "kr", "unsent"});

        host.awaitCached("ad101.mp4");
        // The cached file has the same length as the served one, so the download was not cut
        // short.
        assertEquals(new File("stubs/data/creative/ad101.mp4").length(), new File(AdCacheManager.rootDir, "ad101.mp4").length());
        assertEquals(1, host.count("ads.adserver.example GET /cgi-bin/conad.fcgi/game1/main?xml=json&ac=10&cat2=casual|kr&sdk=1.1.3"));
        Host.waitFor("the crash reporter", () -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        assertNotNull(Host.player());

        ZenleroSDK.checkAdStatus(host.app);
        host.awaitResult(ZenleroResult.ADREADY);
        // One status check gives exactly one ad request. Its channel is followed by '$' in the
        // path, and it carries the same cat2 as init.
        assertEquals(1, host.count("GET /cgi-bin/ads.fcgi/game1/main$"));
        assertEquals(1, host.count("?xml=vast&cat2=casual|kr&"));
    }

    @Test
    public void initWithoutStoragePermissionMakesNoPlayer() throws Exception {
        Host host = new Host(15000);
        // Write access to external storage is denied before init, so the SDK has to start without
        // creating a player.
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZenleroSDK.init(host.app, "game1", "main");
        ZenleroSDK.zenleroStart();

        Host.pass(1000);
        assertNull(Host.player());
        // Calling onError while there is no player must neither reach any fcgi endpoint nor report
        // a result.
        __zenlero_sdk.peekInstance().onError();
        assertEquals(0, host.count("fcgi"));
        assertTrue(host.results.isEmpty());
    }

    @Test
    public void versionIsTheCoresVersion() throws Exception {
        Host host = new Host(15000);
        assertEquals("1.1.3", ZenleroSDK.getSDKVersion(host.app));
    }

    @Test
    public void testModeAsksTheTestServers() throws Exception {
        Host host = new Host(15000);
        // With both the testing and dev flags set, the creative list has to come from tads.example
        // and the version check must carry dev=Y. The production creative host receives no
        // request.
        ZenleroSDK.setTestingUpdate(host.app, true);
        ZenleroSDK.getSDKVersion(host.app);
        ZenleroSDK.setDevType(true);
        ZenleroSDK.init(host.app, "game1", "main");

        Host.waitFor("the test creative list", () -> host.count("tads.example GET /cgi-bin/conad.fcgi/game1/main?") == 1);
        Host.waitFor("the version check", () -> host.count("report.sdkhost.example GET /app/version?agent=AOS&v=1.1.3&dev=Y") == 1);
        assertEquals(0, host.count("ads.adserver.example GET /cgi-bin/conad.fcgi"));
    }

    @Test
    public void aNewerCoreIsDownloadedAndTheBuiltInOneStaysWhereTheDexCannotLoad() throws Exception {
        Host host = new Host(15000);
        ZenleroSDK.getSDKVersion(host.app);
        SharedPreferences preferences = host.app.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE);
        // last_check starts at the default of 0, so polling for a positive value marks the moment
        // the version answer has been stored.
        Host.waitFor("the stored version", () -> preferences.getLong("last_check", 0) > 0);

        assertEquals("1.2.0", preferences.getString("version", null));
        assertEquals(1, host.count("https://report.sdkhost.example GET /app/version?agent=AOS&v=1.1.3"));
        assertEquals(1, host.count("https://report.sdkhost.example GET /core/core-1.2.0.dex"));
        // The default passed in is true, so reading false shows that skip_dex was written as
        // false, not merely absent.
        assertFalse(preferences.getBoolean("skip_dex", true));
        File dex = new File(host.app.getFilesDir(), preferences.getString("filename", null));
        // The downloaded file holds placeholder text, not a loadable dex.
        assertTrue(Files.readString(dex.toPath()).startsWith("Placeholder for the core 1.2.0 dex"));

        Host next = new Host(15000);
        // A second host, created after the download, still reports the built-in version.
        // SdkLoader's static sdkClass still holds __zenlero_sdk; it is read by reflection because
        // it cannot be reached from here.
        assertEquals("1.1.3", ZenleroSDK.getSDKVersion(next.app));
        java.lang.reflect.Field loaded = SdkLoader.class.getDeclaredField("sdkClass");
        loaded.setAccessible(true);
        assertEquals(__zenlero_sdk.class, loaded.get(null));
        Host.pass(1000);
        // After a pass of 1000, the second host has sent no version request. As the message says,
        // the check stored just before still counts as recent.
        assertEquals("checked within the hour", 0, next.count("/app/version"));
    }

    @Test
    public void aCoreIsNotTakenOverCleartext() throws Exception {
        Host host = new Host(15000);
        // downloadDex cannot be reached from this package, so it is fetched by reflection. It is
        // static, hence the invoke with null.
        Method download = SdkLoader.class.getDeclaredMethod("downloadDex", Context.class, String.class, File.class);
        download.setAccessible(true);
        File dex = new File(host.app.getFilesDir(), "viscuitsdklib(0).dex");

        // Given an http URL, it returns false without creating the target file and without sending
        // any request for the core.
        assertEquals(false, download.invoke(null, host.app, "http://report.sdkhost.example/core/core-1.2.0.dex", dex));
        assertFalse(dex.exists());
        assertEquals(0, host.count("/core/"));
    }

    @Test
    public void noDownloadWithoutANewerCore() throws Exception {
        Host host = new Host(15000);
        SharedPreferences preferences = host.app.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE);
        // The stored version equals the newest core the server offers. The request carries this
        // stored version rather than the built-in one, the answer is not newer, and no download
        // follows.
        preferences.edit().putString("version", "1.2.0").commit();
        ZenleroSDK.getSDKVersion(host.app);

        Host.waitFor("the check", () -> preferences.getLong("last_check", 0) > 0);
        assertEquals(1, host.count("GET /app/version?agent=AOS&v=1.2.0"));
        assertEquals(0, host.count("/core/"));
    }

    @Test
    public void aCrashInSdkCodeIsStoredAndSentAtTheNextStart() throws Exception {
        Host host = initialised();
        // A FileSizeFetcher with a null first argument throws a NullPointerException on its own
        // thread, and that exception goes to the installed crash reporter.
        Thread failing = new Thread(new FileSizeFetcher(null, "http://ads.adserver.example/creative/ad101.mp4"));
        failing.start();
        failing.join();

        // Exactly one trace file is written. It holds an ads.fcgi request URL with the exception
        // class added as the trace parameter.
        File[] traces = new File(AdCacheManager.rootDir, "trace").listFiles();
        assertEquals(1, traces.length);
        String trace = Files.readString(traces[0].toPath());
        assertTrue(trace, trace.startsWith("http://ads.example/cgi-bin/ads.fcgi/"));
        assertTrue(trace, trace.contains("&trace=java.lang.NullPointerException"));
        // The reporter also passes the crash on to the handler it replaced, and the host counts
        // that crash.
        assertEquals("handed on to the runtime", 1, host.crashes.size());

        Host next = new Host(15000);
        ZenleroSDK.init(next.app, "game1", "main");
        // The next init sends the stored trace and deletes its file, so the wait ends once the
        // file is gone.
        Host.waitFor("the trace sent", () -> !traces[0].exists());
        // The trace URL is sent URL-encoded in form field q of a POST to the error log, hence the
        // http%3A%2F%2F.
        assertEquals(1, next.count("adserver.example POST /error/app_client_log.html q=http%3A%2F%2Fads.example%2Fcgi-bin%2Fads.fcgi%2F"));
    }

    @Test
    public void aCrashWithoutSdkFramesIsNotStored() throws Exception {
        Host host = initialised();
        IllegalStateException gameFault = new IllegalStateException("game fault");
        // The only stack frame belongs to a game class, so the reporter stores nothing, though it
        // still hands the crash on.
        gameFault.setStackTrace(new StackTraceElement[] {new StackTraceElement("com.example.game.GameActivity", "onCreate", "GameActivity.java", 12)});
        // Calling the default handler directly runs the reporter on the test's own thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), gameFault);

        assertFalse(new File(AdCacheManager.rootDir, "trace").exists());
        assertEquals(1, host.crashes.size());
    }

    @Test
    public void theAdvertisingIdGoesIntoAdRequests() throws Exception {
        Host host = initialised();
        Host.waitFor("the advertising id", () -> __zenlero_sdk.peekInstance().advertisingInfo != null);
        String id = AdvertisingIdClient.getAdvertisingIdInfo(host.app).getId();
        // The id the SDK keeps must be the same one that AdvertisingIdClient returns for this app.
        assertEquals(id, __zenlero_sdk.peekInstance().advertisingInfo.id);

        ZenleroSDK.checkAdStatus(host.app);
        // The id travels as the vdid parameter, with '&' on both sides of it in the request.
        Host.waitFor("the ad request", () -> host.count("&vdid=" + id + "&") == 1);
    }
}

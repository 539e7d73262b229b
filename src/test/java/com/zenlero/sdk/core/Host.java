package com.zenlero.sdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the device's part for the SDK under Robolectric, and no more: a new app process, a user
 * who granted storage, a network, the video decoder, launching the activity that the SDK starts,
 * time passing; and it reads what the stand-in servers (stubs/StandInServer.java) were sent.
 */
public final class Host {
    public static final File REQUEST_LOG = new File("target/stubs/requests.log");

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ZenleroResult> results = new CopyOnWriteArrayList<>();
    /** What reached the runtime's own handler of uncaught exceptions. */
    public final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private final long logStart;

    /**
     * A new app process (the previous one's threads end) on a device that is online, with storage
     * granted and a decoder for videos of videoMs.
     */
    public Host(int videoMs) throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            boolean sdkThread = Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith("com.zenlero.sdk."));
            if (sdkThread && thread != Thread.currentThread()) {
                thread.interrupt();
                thread.join(2000);
            }
        }
        for (Object[] field : new Object[][] {{ZenleroSDK.class, "mCallBackListener"}, {ZenleroSDK.class, "mClass"},
                {ZenleroSDK.class, "mZenleroSDK"}, {com.zenlero.sdk.SdkLoader.class, "sdkClass"},
                {com.zenlero.sdk.SdkLoader.class, "checkedThisRun"}, {ZenleroActivity.class, "isZenleroActivityShow"},
                {__zenlero_sdk.class, "instance"}, {zenlero_ads_player.class, "mediaPlayer"},
                {zenlero_ads_player.class, "endcardPlayed"}, {PostingWebView.class, "debugging"}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class || f.getType() == Boolean.class ? (Object) Boolean.FALSE : null);
        }
        AdCacheManager.rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/adsdk";
        AdCacheManager.freqDir = Environment.getExternalStorageDirectory() + "/adsdk/freq";
        AdCacheManager.pendingFiles.clear();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(videoMs, 0));
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> crashes.add(exception));
        logStart = REQUEST_LOG.length();
        ZenleroSDK.setZenleroListener(results::add);
    }

    /** Runs the main looper, and lets other threads work, until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the given time pass on the device's clock, half a second at a time. */
    public static void pass(int ms) throws InterruptedException {
        for (int passed = 0; passed < ms; passed += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(30);
        }
    }

    /** The requests that the stand-in servers got since this process started, "scheme://host METHOD uri [body]". */
    public List<String> requests() throws IOException {
        List<String> lines = new ArrayList<>();
        try (RandomAccessFile log = new RandomAccessFile(REQUEST_LOG, "r")) {
            log.seek(logStart);
            String line;
            while ((line = log.readLine()) != null) {
                lines.add(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return lines;
    }

    public long count(String request) {
        try {
            return requests().stream().filter(line -> line.contains(request)).count();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the creative list's videos to be in the cache. */
    public void awaitCached(String... files) throws InterruptedException {
        waitFor("the cached creatives", () -> {
            for (String file : files) {
                if (!new File(AdCacheManager.rootDir, file).isFile() || AdCacheManager.isQueued("http://ads.adserver.example/creative/" + file)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Launches the activity that the SDK started, as the system would, once the SDK has started it. */
    public ActivityController<ZenleroActivity> launchAd() throws InterruptedException {
        waitFor("the ad activity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.toString(), intent.getComponent().getClassName().equals(ZenleroActivity.class.getName()));
        ActivityController<ZenleroActivity> controller = Robolectric.buildActivity(ZenleroActivity.class, intent).setup();
        waitFor("the video", () -> zenlero_ads_player.mediaPlayer != null && zenlero_ads_player.mediaPlayer.isPlaying());
        return controller;
    }

    public static zenlero_ads_player player() {
        return __zenlero_sdk.peekInstance().adController.adPlayer;
    }

    public void awaitResult(ZenleroResult result) throws InterruptedException {
        waitFor(result.name(), () -> results.contains(result));
    }

    /** The device's media player, on which start() while playing changes nothing. */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void start() {
            if (getState() != State.STARTED) {
                super.start();
            }
        }
    }

    /** The device's web view, which keeps the page it was asked to post and whether it was opened to remote debugging. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public static boolean debugging;
        public String postedUrl;
        public String postedData;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = new String(data, StandardCharsets.UTF_8);
        }
    }
}

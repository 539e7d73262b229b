/*
 * Runs three game scenarios in one test, one after another. Each begins with a new Host, which
 * ends the previous SDK threads and resets the SDK's static state, so one scenario's ad, listener
 * and cache state cannot leak into the next. The first scenario has a game show a ready ad, the
 * second uses a slot with no ad, and the third goes through the Unity wrapper, whose answer
 * arrives as a message to UnityPlayer.
 */
package com.example.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.core.Host;
import com.zenlero.sdk.unity.ZenleroUnitySDK;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's example: GameActivity run on Robolectric against the stand-in servers. Host plays the
 * device's part only: storage granted, a network, the video decoder, showing the activity that the
 * SDK starts, and time passing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {
    @Test
    public void aGameShowsAnAdBetweenLevels() throws Exception {
        Host device = new Host(15000);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // The ad is only reported ready once its video file is in the cache and no longer queued
        // for download, so the check must wait for it.
        device.awaitCached("ad101.mp4");

        game.get().betweenLevels();
        Host.waitFor("the game's turn", () -> game.get().heard.contains(ZenleroResult.ADREADY));
        // Pauses the game before the ad activity is launched, as the system would when the ad
        // takes the screen; it is resumed once the ad has ended.
        game.pause();
        device.launchAd();
        // Sixteen seconds on the device clock take the 15000 ms video to its end, which is what
        // produces SUCCESS.
        Host.pass(16000);
        Host.waitFor("the end of the ad", () -> game.get().heard.contains(ZenleroResult.SUCCESS));
        game.resume();
        // The list must hold exactly ADREADY then SUCCESS, so a repeated or extra callback fails
        // the test.
        assertEquals(Arrays.asList(ZenleroResult.ADREADY, ZenleroResult.SUCCESS), game.get().heard);

        System.out.println("-- the same game, in a slot that has no ad");
        Host next = new Host(15000);
        Intent emptySlot = new Intent(next.app, GameActivity.class).putExtra("slot", "empty");
        GameActivity other = Robolectric.buildActivity(GameActivity.class, emptySlot).setup().get();
        other.betweenLevels();
        Host.waitFor("the game's turn", () -> other.heard.contains(ZenleroResult.NOAD));

        System.out.println("-- a Unity game");
        Host unity = new Host(15000);
        // sentMessages is static, so it is cleared here so that index 0 holds this scenario's
        // first message.
        UnityPlayer.sentMessages.clear();
        ZenleroUnitySDK.init(unity.app, "game1", "main");
        unity.awaitCached("ad101.mp4");
        ZenleroUnitySDK.checkAdStatus(unity.app);
        Host.waitFor("Unity's message", () -> !UnityPlayer.sentMessages.isEmpty());
        System.out.println("Unity hears " + String.join(" ", UnityPlayer.sentMessages.get(0)));
        assertArrayEquals(new String[] {"ZenleroEventManager", "adcallbackmessgae", "ADREADY"}, UnityPlayer.sentMessages.get(0));
    }
}

/*
 * Ten-second countdown that pauseAds starts. When it finishes while the media player still exists,
 * it reports ERROR through the player, unless something cancels it first, as DelayedPlayStarter
 * does after restarting playback.
 */
package com.zenlero.sdk.core;

import android.os.CountDownTimer;

import com.zenlero.sdk.ZenleroResult;

final class TimeoutTimer extends CountDownTimer {
    final zenlero_ads_player player;

    TimeoutTimer(zenlero_ads_player player) {
        super(10000L, 1000L);
        this.player = player;
    }

    @Override
    public final void onFinish() {
        if (zenlero_ads_player.mediaPlayer != null) {
            this.player.adcallbackmessage(ZenleroResult.ERROR);
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}

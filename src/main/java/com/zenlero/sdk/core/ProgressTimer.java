/*
 * Countdown that calls trackProgress every 500 ms while the shared media player is playing. When
 * it finishes, it restarts as long as playback continues, so tracking covers videos longer than
 * the first duration.
 */
package com.zenlero.sdk.core;

import android.os.CountDownTimer;

final class ProgressTimer extends CountDownTimer {
    final zenlero_ads_player player;

    ProgressTimer(zenlero_ads_player player, long durationMs) {
        super(durationMs, 500L);
        this.player = player;
    }

    @Override
    public final void onFinish() {
        if (zenlero_ads_player.mediaPlayer != null && zenlero_ads_player.mediaPlayer.isPlaying()) {
            // Restarts whatever timer the player's progressTimer field holds.
            this.player.progressTimer.start();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (zenlero_ads_player.mediaPlayer != null && zenlero_ads_player.mediaPlayer.isPlaying()) {
            zenlero_ads_player.trackProgress(this.player);
        }
    }
}

/*
 * Blocks the calling thread for one second. It then starts the shared media player if one still
 * exists and cancels the player's timer, which pauseAds sets to a TimeoutTimer.
 */
package com.zenlero.sdk.core;

final class DelayedPlayStarter implements Runnable {
    final zenlero_ads_player player;

    DelayedPlayStarter(zenlero_ads_player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        try {
            // An interrupt during the sleep lands in the catch, so playback is not started.
            Thread.sleep(1000L);
            if (zenlero_ads_player.mediaPlayer != null) {
                zenlero_ads_player.mediaPlayer.start();
                if (this.player.timer != null) {
                    this.player.timer.cancel();
                }
            }
        } catch (Exception e) {
        }
    }
}

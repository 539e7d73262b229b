/*
 * Handles the close or skip button. When an end card is enabled, it sends the skip tracking URL at
 * most once, shows the web container and tears down video playback without reporting a result.
 * Without an end card, it tears down playback and reports SKIP. Teardown interrupts a live
 * progress thread, clears mediaTag, and resets, releases and nulls the shared static media player.
 */
package com.zenlero.sdk.core;

import android.view.View;

import com.zenlero.sdk.ZenleroResult;

final class CloseClickListener implements View.OnClickListener {
    final zenlero_ads_player player;

    CloseClickListener(zenlero_ads_player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        this.player.stopTimers();
        // The end-card branch keeps the ad on screen by showing the web container, so no result is
        // reported here.
        if (this.player.showEndcard) {
            // skipTrackSent keeps repeated taps from sending the skip URL more than once.
            if (this.player.skipTrackSent == 0) {
                this.player.skipTrackSent = 1;
                this.player.startTagCheck(this.player.skipTrackUrl);
            }
            this.player.webContainer.setVisibility(View.VISIBLE);
            if (zenlero_ads_player.mediaPlayer != null) {
                if (this.player.progressThread != null && this.player.progressThread.isAlive()) {
                    this.player.progressThread.interrupt();
                }
                this.player.mediaTag = "";
                // The player is reset, then released, then nulled. The timers and starter tasks
                // that check mediaPlayer for null then skip their work.
                zenlero_ads_player.mediaPlayer.reset();
                zenlero_ads_player.mediaPlayer.release();
                zenlero_ads_player.mediaPlayer = null;
            }
            this.player.surfaceView.setVisibility(View.GONE);
            this.player.removeView(this.player.contentLayout);
        } else {
            if (zenlero_ads_player.mediaPlayer != null) {
                if (this.player.progressThread != null && this.player.progressThread.isAlive()) {
                    this.player.progressThread.interrupt();
                }
                this.player.mediaTag = "";
                zenlero_ads_player.mediaPlayer.reset();
                zenlero_ads_player.mediaPlayer.release();
                zenlero_ads_player.mediaPlayer = null;
            }
            this.player.surfaceView.setVisibility(View.GONE);
            this.player.removeView(this.player.contentLayout);
            // Reported only after the surface and content layout are gone.
            this.player.adcallbackmessage(ZenleroResult.SKIP);
        }
    }
}

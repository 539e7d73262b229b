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
        if (this.player.hasEndScreen) {
            if (this.player.skipTracked == 0) {
                this.player.skipTracked = 1;
                this.player.track(this.player.skipTracking);
            }
            this.player.endScreenView.setVisibility(0);
            if (zenlero_ads_player.mediaPlayer != null) {
                if (this.player.progressThread != null && this.player.progressThread.isAlive()) {
                    this.player.progressThread.interrupt();
                }
                this.player.mediaParam = "";
                zenlero_ads_player.mediaPlayer.reset();
                zenlero_ads_player.mediaPlayer.release();
                zenlero_ads_player.mediaPlayer = null;
            }
            this.player.surfaceView.setVisibility(8);
            this.player.removeView(this.player.overlayView);
        } else {
            if (zenlero_ads_player.mediaPlayer != null) {
                if (this.player.progressThread != null && this.player.progressThread.isAlive()) {
                    this.player.progressThread.interrupt();
                }
                this.player.mediaParam = "";
                zenlero_ads_player.mediaPlayer.reset();
                zenlero_ads_player.mediaPlayer.release();
                zenlero_ads_player.mediaPlayer = null;
            }
            this.player.surfaceView.setVisibility(8);
            this.player.removeView(this.player.overlayView);
            this.player.adcallbackmessage(ZenleroResult.SKIP);
        }
    }
}

package com.zenlero.sdk.core;

import com.zenlero.sdk.ZenleroResult;

final class CallbackNotifier implements Runnable {
    final zenlero_ads_player player;
    private final ZenleroResult result;

    CallbackNotifier(zenlero_ads_player player, ZenleroResult result) {
        this.player = player;
        this.result = result;
    }

    @Override
    public final void run() {
        if (this.player.completionTimer != null) {
            this.player.completionTimer.cancel();
        }

        if (this.player.contentView != null) {
            this.player.removeAllViews();
        }

        if (this.player.loaderThread != null && this.player.loaderThread.isAlive()) {
            this.player.loaderThread.interrupt();
        }

        this.player.releasePlayer();
        zenlero_ads_player.access$3400(this.player);
        StringBuilder sb = new StringBuilder();
        sb.append("[adcallbackmessage]").append(this.result.name());
        Tracker.logDebug();

        if (this.player.callbackListener != null) {
            this.player.callbackListener.adcallbackmessage(this.result);
        }

    }
}

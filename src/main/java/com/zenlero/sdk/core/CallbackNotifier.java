/*
 * Tears down a playing ad and then reports a result. It cancels the progress timer, removes the
 * views, interrupts a live tracking thread, releases the media player and resets the tracking
 * state. The listener is called last, after every cleanup step has run.
 */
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
        if (this.player.progressTimer != null) {
            this.player.progressTimer.cancel();
        }

        if (this.player.rootLayout != null) {
            this.player.removeAllViews();
        }

        if (this.player.trackingThread != null && this.player.trackingThread.isAlive()) {
            this.player.trackingThread.interrupt();
        }

        this.player.releasePlayer();
        zenlero_ads_player.resetTrackingState(this.player);
        StringBuilder sb = new StringBuilder();
        sb.append("[adcallbackmessage]").append(this.result.name());
        Tracker.logDebug();

        // Without a listener the result is dropped, but the cleanup above still happens.
        if (this.player.listener != null) {
            this.player.listener.adcallbackmessage(this.result);
        }

    }
}

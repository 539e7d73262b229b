/*
 * Handles a click on the ad. It records the landing URL's scheme and fires a tracking request,
 * then opens the landing activity. Finally it stops the timers, reports the player's current
 * result and stops the player.
 */
package com.zenlero.sdk.core;

import android.view.View;

import java.net.URL;

final class ClickThroughListener implements View.OnClickListener {
    final zenlero_ads_player player;

    ClickThroughListener(zenlero_ads_player player) {
        this.player = player;
    }

    @Override
    public final void onClick(View v) {
        try {
            this.player.mediaUrl = new URL(this.player.landingUrl);
            this.player.urlScheme = this.player.mediaUrl.getProtocol();
        } catch (Exception ex) {
            // A landingUrl that java.net.URL cannot parse, such as one with a custom scheme, is
            // marked "deeplink".
            this.player.urlScheme = "deeplink";
        }

        // The first-click URL is sent only while firstClickTracked is 0, which this branch sets to
        // 1, and only before the end card has played. Other clicks send extraUrl.
        if (this.player.hasFirstClickTracking && this.player.firstClickTracked == 0 && !zenlero_ads_player.endcardPlayed) {
            this.player.startTagCheck(this.player.firstClickTracking);
            this.player.firstClickTracked = 1;
        } else {
            this.player.startTagCheck(this.player.extraUrl);
        }

        zenlero_ads_player.startLandingActivity(this.player, true);
        this.player.stopTimers();
        this.player.adcallbackmessage(this.player.result);
        this.player.stop();
    }
}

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
            this.player.clickUrl = new URL(this.player.clickThroughUrl);
            this.player.clickProtocol = this.player.clickUrl.getProtocol();
        } catch (Exception ex) {
            this.player.clickProtocol = "deeplink";
        }

        if (this.player.hasFirstClickTracking && this.player.firstClickTracked == 0 && !zenlero_ads_player.adShown) {
            this.player.track(this.player.firstClickTracking);
            this.player.firstClickTracked = 1;
        } else {
            this.player.track(this.player.clickTracking);
        }

        zenlero_ads_player.access$3200(this.player, true);
        this.player.stopTimers();
        this.player.adcallbackmessage(this.player.clickResult);
        this.player.openClickThrough();
    }
}

package com.zenlero.sdk.core;

import com.zenlero.sdk.ZenleroResult;

final class AdStateCallback implements PlaybackListener {
    final com.zenlero.sdk.core.AdManager owner;

    AdStateCallback(com.zenlero.sdk.core.AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdReady() {
        owner.adPlayer.adcallbackmessage(ZenleroResult.ADREADY);
    }

    @Override
    public final void onNoAd() {
        owner.adPlayer.adcallbackmessage(ZenleroResult.NOAD);
    }
}

/*
 * Turns playback start and end into ADREADY and NOAD results sent to the owner's player;
 * owner.adPlayer must be non-null when either one fires.
 */
package com.zenlero.sdk.core;

import com.zenlero.sdk.ZenleroResult;

final class AdStateCallback implements PlaybackListener {
    final AdManager owner;

    AdStateCallback(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onStart() {
        owner.adPlayer.adcallbackmessage(ZenleroResult.ADREADY);
    }

    @Override
    public final void onEnd() {
        owner.adPlayer.adcallbackmessage(ZenleroResult.NOAD);
    }
}

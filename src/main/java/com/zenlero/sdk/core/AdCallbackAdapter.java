/*
 * Turns the player's playback start and end into SDK actions. A start posts an activity launch to
 * the main thread; an end clears the loading flag and reports NOAD.
 */
package com.zenlero.sdk.core;

import com.zenlero.sdk.ZenleroResult;

final class AdCallbackAdapter implements PlaybackListener {
    final __zenlero_sdk sdk;

    AdCallbackAdapter(__zenlero_sdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void onStart() {
        this.sdk.mainHandler.post(new StartActivityTask(this));
    }

    @Override
    public final void onEnd() {
        this.sdk.loading = false;
        this.sdk.listener.adcallbackmessage(ZenleroResult.NOAD);
    }
}

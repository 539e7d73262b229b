/*
 * Relays each SDK result callback to the listener stored on the owning AdManager, logging the
 * event first; when no listener is set, the result is dropped.
 */
package com.zenlero.sdk.core;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.onZenleroListener;

final class AdCallbackForwarder implements onZenleroListener {
    final AdManager owner;

    AdCallbackForwarder(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void adcallbackmessage(ZenleroResult param) {
        new StringBuilder("adcallbackmessage : ").append(param.name());
        Tracker.logEvent();
        if (owner.adListener != null)
            owner.adListener.adcallbackmessage(param);
    }
}

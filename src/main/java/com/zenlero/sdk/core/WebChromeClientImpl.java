/*
 * Extends WebChromeClient without overriding any callback, so platform defaults apply; it only
 * keeps the player.
 */
package com.zenlero.sdk.core;

import android.webkit.WebChromeClient;

final class WebChromeClientImpl extends WebChromeClient {
    final zenlero_ads_player player;

    WebChromeClientImpl(zenlero_ads_player player) {
        this.player = player;
    }
}

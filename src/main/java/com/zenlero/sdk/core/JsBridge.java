/*
 * Object exposed to the endcard page's JavaScript. Its methods run off the main thread, so each
 * one only posts the matching task to the player's mainHandler.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.webkit.JavascriptInterface;

final class JsBridge {
	Context context;
	final zenlero_ads_player player;

	JsBridge(zenlero_ads_player player, Context context) {
		this.player = player;
		this.context = context;
	}

	@JavascriptInterface
	public final void clickEvent() {
		player.mainHandler.post(new ClickThroughTask(this));
	}

	@JavascriptInterface
	public final void closeEndcard() {
		player.mainHandler.post(new CloseEndcardTask(this));
	}

	@JavascriptInterface
	public final void rePlay() {
		player.mainHandler.post(new ReplayTask(this));
	}
}

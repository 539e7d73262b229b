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
		player.uiHandler.post(new ClickThroughTask(this));
	}

	@JavascriptInterface
	public final void closeEndcard() {
		player.uiHandler.post(new CloseEndcardTask(this));
	}

	@JavascriptInterface
	public final void rePlay() {
		player.uiHandler.post(new ReplayTask(this));
	}
}

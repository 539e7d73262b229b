package com.zenlero.sdk.core;

final class CloseEndcardTask implements Runnable {
	final JsBridge bridge;

	CloseEndcardTask(JsBridge bridge) {
		this.bridge = bridge;
	}

	public final void run() {
		bridge.player.removeView(bridge.player.endcardWebView);
		bridge.player.removeView(bridge.player.endcardCloseView);
		bridge.player.clearEndcard();
		bridge.player.restoreLayout();
		bridge.player.endcardShown = 0;
		bridge.player.closeAd();
	}
}

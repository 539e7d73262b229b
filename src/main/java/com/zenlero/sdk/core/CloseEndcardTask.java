/*
 * Main-thread handler for closeEndcard that detaches the endcard views, clears their state,
 * re-lays out the surface and reports the result.
 */
package com.zenlero.sdk.core;

final class CloseEndcardTask implements Runnable {
	final JsBridge bridge;

	CloseEndcardTask(JsBridge bridge) {
		this.bridge = bridge;
	}

	public final void run() {
		bridge.player.removeView(bridge.player.webView);
		bridge.player.removeView(bridge.player.endcardCloseView);
		bridge.player.clearEndcard();
		bridge.player.updateSurfaceLayout();
		bridge.player.endcardState = 0;
		bridge.player.reportResult();
	}
}

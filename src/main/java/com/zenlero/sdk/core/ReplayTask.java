/*
 * Main-thread handler for rePlay. It stores the current ad number in pendingAd, hides and detaches
 * the endcard web container, and resets the per-play counters and flags, endNotified included. It
 * then calls loadAd and logs any failure.
 */
package com.zenlero.sdk.core;

import android.view.View;

final class ReplayTask implements Runnable {
	final JsBridge bridge;

	ReplayTask(JsBridge bridge) {
		this.bridge = bridge;
	}

	public final void run() {
		bridge.player.pendingAd = (new StringBuilder())
				.append("&ads_no=")
				.append(bridge.player.config.getAdNoList().get(
						bridge.player.entryIndex)).toString();
		bridge.player.webView.setVisibility(View.INVISIBLE);
		bridge.player.webContainer.removeAllViews();
		bridge.player.removeView(bridge.player.webContainer);
		bridge.player.replayCount = 1;
		bridge.player.reloadCount = 1;
		bridge.player.startSent = 0;
		bridge.player.endNotified = 0;
		bridge.player.trackCount = 0;
		try {
			bridge.player.loadAd();
		} catch (Exception exception) {
			Tracker.logError();
			exception.printStackTrace();
		}
	}
}

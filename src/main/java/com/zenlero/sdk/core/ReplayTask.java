package com.zenlero.sdk.core;

import android.view.View;

final class ReplayTask implements Runnable {
	final JsBridge bridge;

	ReplayTask(JsBridge bridge) {
		this.bridge = bridge;
	}

	public final void run() {
		bridge.player.replayParams = (new StringBuilder())
				.append("&ads_no=")
				.append((String) bridge.player.adInfo.getAdNoList().get(
						bridge.player.adIndex)).toString();
		bridge.player.endcardWebView.setVisibility(View.INVISIBLE);
		bridge.player.endcardContainer.removeAllViews();
		bridge.player.removeView(bridge.player.endcardContainer);
		bridge.player.replayState = 1;
		bridge.player.replayRequested = 1;
		bridge.player.startTracked = 0;
		bridge.player.endNotified = 0;
		bridge.player.progressTracked = 0;
		try {
			bridge.player.loadAd();
		} catch (Exception exception) {
			DebugLog.error();
			exception.printStackTrace();
		}
	}
}

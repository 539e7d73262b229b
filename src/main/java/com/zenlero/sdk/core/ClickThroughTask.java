package com.zenlero.sdk.core;

import java.net.URL;

final class ClickThroughTask implements Runnable {
	final JsBridge bridge;

	ClickThroughTask(JsBridge bridge) {
		this.bridge = bridge;
	}

	public final void run() {
		if (bridge.player.skippable && zenlero_ads_player.adShown.booleanValue()) {
		}
		try {
			bridge.player.clickUrl = new URL(bridge.player.clickThroughUrl);
			(new StringBuilder())
					.append("[ClickThrough]  : ").append(bridge.player.clickThroughUrl)
					.toString();
			DebugLog.debug();
			(new StringBuilder())
					.append("[protocalType] : ")
					.append(bridge.player.clickUrl.getProtocol()).toString();
			DebugLog.debug();
			bridge.player.clickProtocol = bridge.player.clickUrl
					.getProtocol();
		} catch (Exception e) {
			bridge.player.clickProtocol = "deeplink";
		}

		if (bridge.player.endcardType.equals("type1-1")
				|| bridge.player.endcardType.equals("type1-2")) {
			if (bridge.player.clickTracked == 0) {
				bridge.player.sendTracking(bridge.player.clickTrackingUrl);
				bridge.player.clickTracked = 1;
			}
			bridge.player.moveLp(true);
			bridge.player.closeAd();
		} else if (bridge.player.endcardType.equals("type2")
				|| bridge.player.endcardType.equals("type2-1")
				|| bridge.player.endcardType.equals("type2-2")) {
			if (bridge.player.clickTracked == 0) {
				bridge.player.sendTracking(bridge.player.clickTrackingUrl);
				bridge.player.clickTracked = 1;
			}
			bridge.player.moveLp(true);
			bridge.player.closeAd();
		} else if (bridge.player.endcardType.equals("type3")
				|| bridge.player.endcardType.equals("type3-1")
				|| bridge.player.endcardType.equals("type3-2")) {
			if (bridge.player.clickTracked == 0) {
				bridge.player.sendTracking(bridge.player.clickTrackingUrl);
				bridge.player.clickTracked = 1;
			}
			bridge.player.moveLp(false);
			bridge.player.closeAd();
		} else {
			bridge.player.closeAd();
		}
		bridge.player.adcallbackmessage(bridge.player.clickCallback);
	}
}

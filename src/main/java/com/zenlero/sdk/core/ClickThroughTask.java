/*
 * Runs on the main thread when the endcard reports a click. It parses landingUrl into mediaUrl and
 * urlScheme. For the type1, type2 and type3 groups it fires the extraUrl tag check while
 * clickCount is 0 and opens the landing activity. Every ad type ends by reporting the result.
 */
package com.zenlero.sdk.core;

import java.net.URL;

final class ClickThroughTask implements Runnable {
	final JsBridge bridge;

	ClickThroughTask(JsBridge bridge) {
		this.bridge = bridge;
	}

	public final void run() {
		if (bridge.player.skippable && zenlero_ads_player.endcardPlayed.booleanValue()) {
		}
		try {
			bridge.player.mediaUrl = new URL(bridge.player.landingUrl);
			(new StringBuilder())
					.append("[ClickThrough]  : ").append(bridge.player.landingUrl)
					.toString();
			Tracker.logDebug();
			(new StringBuilder())
					.append("[protocalType] : ")
					.append(bridge.player.mediaUrl.getProtocol()).toString();
			Tracker.logDebug();
			bridge.player.urlScheme = bridge.player.mediaUrl
					.getProtocol();
		} catch (Exception e) {
			// An unparseable or null landingUrl, such as one whose scheme URL does not support, is
			// recorded as "deeplink".
			bridge.player.urlScheme = "deeplink";
		}

		if (bridge.player.adType.equals("type1-1")
				|| bridge.player.adType.equals("type1-2")) {
			// clickCount stays 1 afterwards, so later clicks skip the tag check.
			if (bridge.player.clickCount == 0) {
				bridge.player.startTagCheck(bridge.player.extraUrl);
				bridge.player.clickCount = 1;
			}
			zenlero_ads_player.startLandingActivity(bridge.player, true);
			bridge.player.reportResult();
		} else if (bridge.player.adType.equals("type2")
				|| bridge.player.adType.equals("type2-1")
				|| bridge.player.adType.equals("type2-2")) {
			if (bridge.player.clickCount == 0) {
				bridge.player.startTagCheck(bridge.player.extraUrl);
				bridge.player.clickCount = 1;
			}
			zenlero_ads_player.startLandingActivity(bridge.player, true);
			bridge.player.reportResult();
		} else if (bridge.player.adType.equals("type3")
				|| bridge.player.adType.equals("type3-1")
				|| bridge.player.adType.equals("type3-2")) {
			if (bridge.player.clickCount == 0) {
				bridge.player.startTagCheck(bridge.player.extraUrl);
				bridge.player.clickCount = 1;
			}
			// Only the type3 group passes false here.
			zenlero_ads_player.startLandingActivity(bridge.player, false);
			bridge.player.reportResult();
		} else {
			bridge.player.reportResult();
		}
	}
}

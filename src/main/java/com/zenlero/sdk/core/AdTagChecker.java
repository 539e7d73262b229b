/*
 * Thread that sends one GET to adTagUrl and leaves the outcome in statusCode: 200 when the server
 * answers 200, otherwise 404, which covers no network and any exception. The connection is
 * disconnected in finally.
 */
package com.zenlero.sdk.core;

import java.net.HttpURLConnection;
import java.net.URL;

public final class AdTagChecker extends Thread {
	int statusCode = 404;
	HttpURLConnection conn;
	String adTagUrl = "";
	final zenlero_ads_player player;

	public AdTagChecker(zenlero_ads_player player, String url) {
		this.player = player;
		adTagUrl = url;
	}

	public final void run() {
		// Breaking out of label0 ends run early, and finally still disconnects.
		label0: {
			try {
				if (!player.isNetworkAvailable()) {
					statusCode = 404;
					break label0;
				}				
				URL url = new URL(adTagUrl);
				(new StringBuilder())
						.append("[AdTag reqeust] ").append(adTagUrl).toString();
				Tracker.logDebug();			
				conn = (HttpURLConnection) url.openConnection();
				if (conn == null) {
					statusCode = 404;
					break label0;
				}
				// A 1 s connect timeout and a 2 s read timeout bound how long the check can take.
				conn.setConnectTimeout(1000);
				conn.setReadTimeout(2000);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				int responseCode = conn.getResponseCode();
				Tracker.logDebug();
				if (responseCode == 200) {
					statusCode = 200;					
				} else {
					statusCode = 404;
				}
				break label0;
			}
			catch (Exception exception) {
				statusCode = 404;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}	
	}
}

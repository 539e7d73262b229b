/*
 * Thread that sends one GET to url and reads only the response code; url must be set before start.
 * Failures are printed, and the connection is disconnected in finally.
 */
package com.zenlero.sdk.core;

import java.net.HttpURLConnection;
import java.net.URL;

final class TrackingRequestThread extends Thread {
	String url;

	public final void run() {
		label0: {
			HttpURLConnection connection = null;
			try {
				URL u = new URL(url);
				(new StringBuilder()).append("[Tracking request] : ")
						.append(url).toString();
				Tracker.logDebug();
				connection = (HttpURLConnection) u.openConnection();
				if (connection == null)
					break label0;
				connection.setConnectTimeout(1000);
				connection.setReadTimeout(2000);
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				// getResponseCode is what actually sends the request.
				connection.getResponseCode();
				Tracker.logDebug();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}
}

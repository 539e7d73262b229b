/*
 * AsyncTask whose background step does nothing, so the work runs in onPostExecute on the main
 * thread. There it POSTs a form body through webView.postUrl to the endcard page for the player's
 * adType. The body carries version, ad number, package, zone and slot; types other than type1-1
 * and type1-2 also add urlParts[0] and urlParts[2] as the two endcard images.
 */
package com.zenlero.sdk.core;

import android.os.AsyncTask;

final class EndcardPostTask extends AsyncTask {
	StringBuilder log;
	String info;
	final zenlero_ads_player player;

	EndcardPostTask(zenlero_ads_player player, String url) {
		this.player = player;
		log = new StringBuilder();
		info = url;
	}

	protected final Object doInBackground(Object aobj[]) {

		return null;
	}

	protected final void onPostExecute(Object obj) {
		try {
			String ps = "";
			String extendUrl = "/index.html";

			if (!player.adType.equals("type1-1") && !player.adType.equals("type1-2")) {
				ps = (new StringBuilder())
						.append("version=")
						.append(Version.VERSION)
						.append("&ads_no=")
						.append(player.config.getAdNoList()
								.get(player.entryIndex))
						.append("&package=")
						.append(player.appContext.getPackageName())
						.append("&media=").append(player.zone).append("&slot=")
						.append(player.channel).append("&endcardImg1=")
						.append(player.urlParts[0])
						.append("&endcardImg2=")
						.append(player.urlParts[2]).toString();

			} else {
				ps = (new StringBuilder())
						.append("version=")
						.append(Version.VERSION)
						.append("&ads_no=")
						.append(player.config.getAdNoList()
								.get(player.entryIndex)).append("&package=")
						.append(player.appContext.getPackageName()).append("&media=")
						.append(player.zone).append("&slot=")
						.append(player.channel).toString();
			}

			String url = (new StringBuilder())
					.append("http://ads.adserver.example/card/android/")
					.append(player.adType).append(extendUrl).toString();
			Tracker.logDebug();
			Tracker.logDebug();

			player.webView.postUrl(url, ps.getBytes());
		} catch (Exception e) {
			// Any failure here, such as an entryIndex outside the ad number list or urlParts
			// shorter than three entries, is only logged.
			Tracker.logError();
		}
	}

	protected final void onPreExecute() {

	}
}

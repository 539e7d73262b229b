package com.zenlero.sdk.core;

import android.os.AsyncTask;

final class EndcardPostTask extends AsyncTask {
	StringBuilder log;
	String info;
	final zenlero_ads_player player;

	EndcardPostTask(zenlero_ads_player player, String s) {
		this.player = player;
		log = new StringBuilder();
		info = s;
	}

	protected final Object doInBackground(Object aobj[]) {

		return null;
	}

	protected final void onPostExecute(Object obj) {
		try {
			String ps = "";
			String extendUrl = "/index.html";

			if ((player.endcardType.equals("type1-1") || player.endcardType.equals("type1-2") ? false
					: true) == true) {
				ps = (new StringBuilder())
						.append("version=")
						.append(Version.VERSION)
						.append("&ads_no=")
						.append((String) player.adInfo.getAdNoList()
								.get(player.adIndex))
						.append("&package=")
						.append(player.appPackage)
						.append("&media=").append(player.mediaId).append("&slot=")
						.append(player.slotId).append("&endcardImg1=")
						.append(player.endcardImages[0])
						.append("&endcardImg2=")
						.append(player.endcardImages[2]).toString();

			} else {
				ps = (new StringBuilder())
						.append("version=")
						.append(Version.VERSION)
						.append("&ads_no=")
						.append((String) player.adInfo.getAdNoList()
								.get(player.adIndex)).append("&package=")
						.append(player.appPackage).append("&media=")
						.append(player.mediaId).append("&slot=")
						.append(player.slotId).toString();
			}

			String url = (new StringBuilder())
					.append("http://ads.adserver.example/card/android/")
					.append(player.endcardType).append(extendUrl).toString();
			DebugLog.debug();
			DebugLog.debug();

			player.endcardWebView.postUrl(url, ps.getBytes());
		} catch (Exception e) {
			DebugLog.error();
		}
	}

	protected final void onPreExecute() {

	}
}

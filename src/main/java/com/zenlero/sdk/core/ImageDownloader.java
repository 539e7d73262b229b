/*
 * Thread that GETs one image and decodes it into the player's adBitmap. A failure is printed and
 * leaves adBitmap unchanged, while undecodable data stores null. The stream and the connection are
 * closed in finally.
 */
package com.zenlero.sdk.core;

import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageDownloader extends Thread {
	StringBuilder log;
	String url;
	final zenlero_ads_player player;

	public ImageDownloader(zenlero_ads_player player, String url) {
		this.player = player;
		log = new StringBuilder();
		this.url = url;
	}

	public final void run() {
		HttpURLConnection conn;
		BufferedInputStream istream;
		conn = null;
		istream = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(2000);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			// getContentLength is -1 when the header is absent, so the buffer falls back to 8192
			// bytes.
			int contentLength = conn.getContentLength();
			// Content-Length가 없으면 기본 버퍼 크기를 사용
			istream = new BufferedInputStream(conn.getInputStream(),
					contentLength > 0 ? contentLength : 8192);
			player.adBitmap = BitmapFactory.decodeStream(istream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (istream != null)
				try {
					istream.close();
				} catch (IOException e) {
				}
			if (conn != null)
				conn.disconnect();
		}
	}
}

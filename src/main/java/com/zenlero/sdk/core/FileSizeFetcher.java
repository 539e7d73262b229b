/*
 * Requests a URL and stores the reported content length in the player's serverFileSize. The field
 * is zeroed first, so a failed request or a non-200 response leaves 0. A 200 response with an
 * unknown length stores the -1 that getContentLength returns.
 */
package com.zenlero.sdk.core;

import java.net.HttpURLConnection;
import java.net.URL;

final class FileSizeFetcher implements Runnable {
    final zenlero_ads_player player;
    private final String url;

    FileSizeFetcher(zenlero_ads_player player, String url) {
        this.player = player;
        this.url = url;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        int contentLength = 0;
        this.player.serverFileSize = 0;
        try {
            URL parsedUrl = new URL(this.url);
            StringBuilder sb = new StringBuilder();
            sb.append("[request] ").append(this.url);
            Tracker.logTrace();
            connection = (HttpURLConnection) parsedUrl.openConnection();
            if (connection != null) {
                // Timeouts of one second to connect and two seconds to read limit how long this
                // blocks.
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(2000);
                connection.setDoOutput(false);
                // getResponseCode sends the request; it is a GET because no method is set.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    contentLength = connection.getContentLength();
                }
            }
            this.player.serverFileSize = contentLength;
            sb = new StringBuilder();
            sb.append("[response] fileSize ").append(this.player.serverFileSize);
            Tracker.logTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Disconnect runs on every path once a connection object exists.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

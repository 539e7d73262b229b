/*
 * Fetches the advert list for one zone, channel and category and queues a download of each
 * advert's first creative. It first sets the shared AdCacheManager's adKey from the stored device
 * id and picks the server URL. It then issues a GET, parses the JSON reply and calls
 * enqueueDownload once per advert. Any network or parse failure is printed and stops the run at
 * that point, and an opened connection is disconnected in every case.
 */
package com.zenlero.sdk.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdFetchTask implements Runnable {
    final AdCacheManager state;
    private final String zone;
    private final String channel;
    private final String category;

    AdFetchTask(AdCacheManager state, String zone, String channel, String category) {
        this.state = state;
        this.zone = zone;
        this.channel = channel;
        this.category = category;
    }
    
    /**
     * 광고 데이터를 가져 온다
     */
    @Override
    public final void run() {
        HttpURLConnection con = null;
        try 
        {
            try {
                state.adKey = DeviceIdActivity.readDeviceId();
                
                // readDeviceId returns null when the id file is missing or unreadable, so the file
                // is created and then read once more.
                if(state.adKey == null)
                {
                    DeviceIdActivity.ensureDeviceId();
                    state.adKey = DeviceIdActivity.readDeviceId();
                }
            } catch (Exception ex) {
                state.adKey = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
            }
            
            try 
            {
                // The value stored by the block above is replaced here by the stored id with a
                // leading dollar sign.
                state.adKey=  "$"+DeviceIdActivity.readDeviceId();
            } catch (Exception ex) {
                state.adKey = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
            }
            
            // In dev mode the server URL is replaced with a fixed alternate host before the
            // request URL is built.
            if (state.devType) {
                state.serverUrl = "http://tads.example/cgi-bin/conad.fcgi/";
            }
            
            URL url = null;
            
            // load creative info
            String fileUrl = state.serverUrl + zone + "/" + channel  + "?xml=json&ac=10&cat2=" + category
                    + "&sdk=" + Version.VERSION;

            // With zone z1, channel c2 and category 7, the request is serverUrl followed by
            // "z1/c2?xml=json&ac=10&cat2=7&sdk=" and then the SDK version.
            url = new URL(fileUrl);
            
            new StringBuilder("[request] fileurl : ").append(url.toString());
            Tracker.logEvent();
            con = (HttpURLConnection) url.openConnection();
            
            if (con != null) {
                // Short limits of one second to connect and two to read keep a slow server from
                // holding this worker thread for long.
                con.setConnectTimeout(1000);
                con.setReadTimeout(2000);
                con.setUseCaches(false);
                con.setRequestMethod("GET");

                InputStream in = con.getInputStream();

                InputStreamReader isr = new InputStreamReader(in);

                BufferedReader br = new BufferedReader(isr);
                StringBuilder response = new StringBuilder();
                String thisLine;
                while ((thisLine = br.readLine()) != null) {
                    response.append(thisLine);
                }
                br.close();

                JSONObject json = new JSONObject(response.toString());
                JSONArray ads = new JSONArray(json.getJSONArray("adverts").toString()); //광고 가져오기

                // 광고가 있을떼
                if (ads.length() > 0) {
                    
                    for (int i=0; i < ads.length(); i++) {
                        JSONObject ad = ads.getJSONObject(i);
                        JSONArray sources = new JSONArray(ad.getString("sources"));
                        // 각 광고의 첫 번째 소재만 사용한다
                        JSONObject source = sources.getJSONObject(0);

                        // The advert id is the last slash-separated segment of the creative's
                        // value, e.g. "a/b/clip.mp4" gives "clip.mp4", and is passed on as the
                        // file name; state.adId ends up holding the id of the last advert.
                        int splitLen = source.getString("value").toString().split("\\/").length;
                        state.adId = source.getString("value").toString().split("\\/")[splitLen-1];
                        state.enqueueDownload(source.getString("value"), state.adId);
                    } 
                }
                
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}

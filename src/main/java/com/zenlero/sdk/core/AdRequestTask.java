/*
 * Builds the ad request URL from player settings and device data, then loads it into a new
 * AdConfig. It walks the ad entries with tryNextFile until one yields content. onStart is called
 * only when content was found, shouldShowAd agrees and the entry index is within the contents
 * list. Every other path, including an exception, calls onEnd when a callback is set. The failure
 * paths that don't throw also reset entryIndex to 0.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;

final class AdRequestTask implements Runnable {
    final zenlero_ads_player player;
    /**
     * When true, the URL gains "&check=1".
     */
    private final boolean checkOnly;
    private final PlaybackListener callback;

    AdRequestTask(zenlero_ads_player player, boolean checkOnly, PlaybackListener callback) {
        this.player = player;
        this.checkOnly = checkOnly;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Starts empty, so the device parameter is blank if URL encoding fails.
        String encodedModel = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)this.player.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telephonyManager.getNetworkOperatorName();
            // Maps certain operator names onto fixed short codes; any other name is sent trimmed.
            operator = operator.equals("SKTelecom") ? "1" : (!operator.equals("olleh") && !operator.equals("KT") ? (operator.equals("LG U+") ? "4" : operator.trim()) : "2");

            try {
                // If readDeviceId first returns null, it is called again after ensureDeviceId. Any
                // exception falls back to a fixed identifier.
                this.player.pathSuffix = DeviceIdActivity.readDeviceId();
                if (this.player.pathSuffix == null) {
                    DeviceIdActivity.ensureDeviceId();
                    this.player.pathSuffix = DeviceIdActivity.readDeviceId();
                }
            } catch (Exception e) {
                this.player.pathSuffix = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
            }

            try {
                // The suffix placed in the URL comes from this second read, prefixed with "$". The
                // fallback keeps the same "$" form.
                this.player.pathSuffix = "$" + DeviceIdActivity.readDeviceId();
            } catch (Exception e) {
                this.player.pathSuffix = "$e96ed6d4-a6af-11e0-be42-00188b8f4058";
            }

            // visitorId is filled from the advertising info only while it is still empty and that
            // info is already available; otherwise the existing value is sent.
            if (TextUtils.isEmpty(this.player.visitorId) && __zenlero_sdk.peekInstance().advertisingInfo != null) {
                this.player.visitorId = __zenlero_sdk.peekInstance().advertisingInfo.id;
            }

            String model = Build.MODEL;
            try {
                encodedModel = URLEncoder.encode(model, "UTF-8");
            } catch (Exception e) {
                // ignore
            }

            // The path is the base URL, zone, "/", channel and suffix. category, mediaTag and
            // pendingAd are appended straight after cat2, with no separators of their own.
            String adUrl = new StringBuilder(String.valueOf(this.player.adBaseUrl))
                    .append(this.player.zone).append("/").append(this.player.channel)
                    .append(this.player.pathSuffix).append("?xml=")
                    .append(this.player.xmlType).append("&cat2=").append(this.player.category)
                    .append(this.player.mediaTag).append(this.player.pendingAd)
                    .append("&vendor=").append(operator)
                    .append("&osv=").append(Build.VERSION.RELEASE)
                    .append("&device=").append(encodedModel)
                    .append("&vdid=").append(this.player.visitorId)
                    .append("&sdk=").append(Version.VERSION)
                    .append("&ac=10")
                    .append(this.checkOnly ? "&check=1" : "")
                    .toString();

            this.player.config = new AdConfig(adUrl);
            // An empty result list, or a first result code of "-1", goes straight to the no-ad
            // branch.
            if (this.player.config.getResultCodes().size() != 0 && !this.player.config.getResultCodes().get(0).equals("-1")) {
                // The return value is negated into contentFound, so a false return from
                // tryNextFile means the entry at entryIndex is usable.
                boolean contentFound = !this.player.tryNextFile();
                int i;
                // The retry loop runs only if the current entry failed and more entries remain. It
                // advances entryIndex at most ads.size()-1 times and stops at the first hit. For
                // example, with 3 ads starting at index 0, indices 1 and 2 are tried.
                if (!contentFound && this.player.entryIndex < this.player.config.getAds().size() - 1) {
                    for(i = 0; i < this.player.config.getAds().size() - 1; ++i) {
                        ++this.player.entryIndex;
                        contentFound = !this.player.tryNextFile();
                        if (contentFound) {
                            break;
                        }
                    }
                }

                if (!contentFound) {
                    Tracker.logEvent();
                    if (this.callback != null) {
                        this.callback.onEnd();
                    }

                    this.player.entryIndex = 0;
                } else if (!this.player.shouldShowAd()) {
                    Tracker.logEvent();
                    if (this.callback != null) {
                        this.callback.onEnd();
                    }

                    this.player.entryIndex = 0;
                } else if (this.player.entryIndex > this.player.config.getContents().size() - 1) {
                    Tracker.logEvent();
                    if (this.callback != null) {
                        this.callback.onEnd();
                    }

                    this.player.entryIndex = 0;
                } else if (this.callback != null) {
                    this.callback.onStart();
                }
            } else {
                Tracker.logEvent();
                if (this.callback != null) {
                    this.callback.onEnd();
                }

                this.player.entryIndex = 0;
            }
        } catch (Exception e) {
            // An exception, including one from the network load in AdConfig, ends the request but
            // leaves entryIndex unchanged.
            e.printStackTrace();
            if (this.callback != null) {
                this.callback.onEnd();
            }
        }

    }
}

package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Play Services' AdvertisingIdClient, on the class path of the example and the tests
 * only. The device's advertising id is a random UUID made on first use and kept in the app's
 * preferences, beside the user's limit-ad-tracking choice.
 */
public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return new Info(id, preferences.getBoolean("limit_ad_tracking", false));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}

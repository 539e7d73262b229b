/*
 * Fetches the Google advertising identifier when the Play Services advertising client class is
 * present and stores it on the SDK instance. fetchAdvertisingId starts an AdvertisingIdTask, whose
 * background work calls storeAdvertisingInfo with the fetched object; that method reads the id and
 * limit-tracking flag reflectively and replaces the instance's advertisingInfo. Play Services is
 * reached only through reflection.
 */
package com.zenlero.sdk.core;

import android.content.Context;

final class AdvertisingIdHelper {

    /**
     * The name of the Google Play Services Util class.
     */
    private static String gmsUtilClassName = "com.google.android.gms.common.GooglePlayServicesUtil";
    /**
     * The name of the Google Advertising ID class.
     */
    static String advertisingIdClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    static void fetchAdvertisingId(Context context) {
        if (ReflectionUtils.classExists(advertisingIdClassName)) {
            try {
                AdvertisingIdTask task = new AdvertisingIdTask(context);
                // executeTask throws IllegalStateException when called off the main thread; that
                // and any other failure go to Tracker.logError.
                AsyncTaskExecutor.executeTask(task, new Void[0]);
            } catch (Exception e) {
                Tracker.logError();
            }
        }
    }

    /**
     * Replaces advertisingInfo on the current SDK instance. The id is null and the limit flag false when
     * they cannot be read reflectively.
     */
    static void storeAdvertisingInfo(Object advertisingInfo) {
        String advertisingId = readAdvertisingId(advertisingInfo);
        boolean limitAdTrackingEnabled = readLimitAdTracking(advertisingInfo);

        // Assumes peekInstance returns an instance; replacing the whole immutable AdvertisingInfo
        // keeps the id and the flag changing together.
        __zenlero_sdk.peekInstance().advertisingInfo = new AdvertisingInfo(advertisingId, limitAdTrackingEnabled);
    }

    private static String readAdvertisingId(Object advertisingInfo) {
        String id = null;

        try {
            ReflectiveCall getId = new ReflectiveCall(advertisingInfo, "getId");
            id = (String) getId.invoke();
        } catch (Exception e) {
        }

        return id;
    }

    private static boolean readLimitAdTracking(Object advertisingInfo) {
        // Boxed so that a failed call or a null result can be told apart and mapped to false.
        Boolean limitAdTrackingEnabled = null;
        boolean value = false;

        try {
            ReflectiveCall isLimitAdTrackingEnabled = new ReflectiveCall(advertisingInfo, "isLimitAdTrackingEnabled");
            limitAdTrackingEnabled = (Boolean) isLimitAdTrackingEnabled.invoke();
        } catch (Exception e) {
        }

        if (limitAdTrackingEnabled != null) {
            value = limitAdTrackingEnabled.booleanValue();
        }

        return value;
    }
}

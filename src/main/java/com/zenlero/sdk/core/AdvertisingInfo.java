package com.zenlero.sdk.core;

/**
 * Immutable value stored as the SDK's advertisingInfo.
 */
public final class AdvertisingInfo {

    /**
     * The advertising identifier for this device, or null if it could not be read.
     */
    public final String id;

    /**
     * Whether limit ad tracking is enabled.
     */
    public final boolean limitAdTracking;

    public AdvertisingInfo(String id, boolean limitAdTracking) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
    }
}

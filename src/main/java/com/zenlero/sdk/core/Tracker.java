/*
 * Groups eight no-argument logging methods with a static name map that is seeded once when the
 * class loads.
 */
package com.zenlero.sdk.core;

import java.util.HashMap;

// Logging stubs; every method only returns 0.
final class Tracker {
    private static final HashMap<String, String> sdkNames = new HashMap<>();

    static {
        // The only entry maps the name to itself.
        sdkNames.put("zenlero", "zenlero");
    }

    public static int logVerbose() {
        return 0;
    }

    public static int logDebug() {
        return 0;
    }

    public static int logInfo() {
        return 0;
    }

    public static int logWarn() {
        return 0;
    }

    public static int logError() {
        return 0;
    }

    public static int logAssert() {
        return 0;
    }

    public static int logTrace() {
        return 0;
    }

    public static int logEvent() {
        return 0;
    }
}

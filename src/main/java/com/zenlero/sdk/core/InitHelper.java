package com.zenlero.sdk.core;

import android.content.Context;

/**
 * Start-up work of each init: sends the stored crash reports and installs the crash reporter, off
 * the caller's thread.
 */
final class InitHelper {
    static void initialize(Context context) {
        new CrashHandlerThread(context).start();
    }
}

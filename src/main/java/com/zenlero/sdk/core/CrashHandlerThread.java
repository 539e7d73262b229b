/*
 * Thread that initializes CrashManager with its context, then installs a CrashReporter wrapping
 * the current default uncaught exception handler. The instanceof check leaves an existing
 * CrashReporter in place, so repeated runs do not stack reporters.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.util.Log;

final class CrashHandlerThread extends Thread {
    private final Context context;

    CrashHandlerThread(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void run() {
        CrashManager.initialize(context);
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentHandler != null) {
            Log.d(CrashManager.TAG, "current handler class=" + currentHandler.getClass().getName());
        }
        if (currentHandler instanceof CrashReporter) {/* Already initialized. */
        } else {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(currentHandler));
        }

    }
}

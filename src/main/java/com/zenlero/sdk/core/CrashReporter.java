/*
 * Uncaught exception handler that saves SDK-related crashes to files and then passes the crash on
 * to the handler it wraps. uncaughtException renders the stack trace, leaves early if the trace
 * lacks com.zenlero.sdk, and writes it to a randomly named .stacktrace file under traceDir,
 * prefixed by the current player's ad request url when one exists.
 */
package com.zenlero.sdk.core;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

final class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Static and reset by each constructor, so all instances share the path built at the most
     * recent construction.
     */
    private static String traceDir;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(Thread.UncaughtExceptionHandler pDefaultHandler) {
        defaultHandler = pDefaultHandler;
        traceDir = AdCacheManager.rootDir+"/trace";
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {

        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter( result );
        exception.printStackTrace( printWriter );
        String stacktrace;

        try {
            stacktrace = result.toString();
            // filter stacktrace which not contain 'com.zenlero.sdk'
            if (!stacktrace.contains("com.zenlero.sdk")) return;

            // A random number from 0 to 99998 names the file, for example 4211.stacktrace inside
            // traceDir.
            String filename = Integer.toString(new Random().nextInt(99999));

            filename = traceDir + "/" + filename + ".stacktrace";
            Log.d("UNHANDLED_EXCEPTION", "Writing unhandled exception to: " + filename);

            File dir = new File( traceDir );

            if (!dir.exists()) {
                // mkdir creates only the last directory level, so the cache root must already
                // exist.
                dir.mkdir();
            }

            // BufferedWriter to write to a file
            BufferedWriter bos = new BufferedWriter(new FileWriter( filename ));



            // Write the stack trace to file.

            __zenlero_sdk sdk = __zenlero_sdk.peekInstance();

            if(sdk != null && sdk.adController != null && sdk.adController.adPlayer != null) {
                zenlero_ads_player player = sdk.adController.adPlayer;
                stacktrace = player.buildAdRequestUrl() + "&trace=" + stacktrace;
            }

            bos.write(stacktrace);
            bos.flush();
            bos.close();
        } catch (Exception ebos) {
            ebos.printStackTrace();
        } finally {
            // The finally block runs even after the early return, so the wrapped handler is called
            // for crashes that are not saved too.
            defaultHandler.uncaughtException( thread, exception );
        }
        Log.d("UNHANDLED_EXCEPTION", result.toString());

    }
}

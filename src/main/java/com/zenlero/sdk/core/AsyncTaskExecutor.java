/*
 * Runs AsyncTasks started from the main thread. The static initializer picks the platform thread
 * pool from Honeycomb on and a single-thread executor before; executeTask uses executeOnExecutor
 * on Honeycomb and later and plain execute on older releases.
 */
package com.zenlero.sdk.core;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class AsyncTaskExecutor {
    private static Executor executor;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
        } else {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Executes a task on the internal executor. Must be called on the main thread.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <P> void executeTask(AsyncTask<P, ?, ?> asyncTask, P... params) {
        // Comparing loopers rejects every other thread, including one with no looper, where
        // myLooper returns null.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new IllegalStateException("AsyncTask must be executed on the main thread");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(executor, params);
        } else {
            asyncTask.execute(params);
        }
    }
}

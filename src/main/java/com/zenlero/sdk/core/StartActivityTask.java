/*
 * Posted to the SDK's main handler by AdCallbackAdapter. It clears the loading flag and launches
 * ZenleroActivity from the SDK's stored context.
 */
package com.zenlero.sdk.core;

import android.content.Intent;

import com.zenlero.sdk.ZenleroActivity;

final class StartActivityTask implements Runnable {
    final AdCallbackAdapter owner;

    StartActivityTask(AdCallbackAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            owner.sdk.loading = false;
            Intent intent = new Intent(__zenlero_sdk.peekInstance().context, ZenleroActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is
            // not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            __zenlero_sdk.peekInstance().context.startActivity(intent);
        } catch (Exception e) {
            // A launch failure is only printed. Because loading was already cleared, zenleroStart
            // can request again.
            e.printStackTrace();
        }
    }
}

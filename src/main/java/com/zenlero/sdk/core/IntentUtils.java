/*
 * Reports whether the package manager finds at least one activity for an intent; ActivityChecker
 * uses it to find undeclared activities.
 */
package com.zenlero.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

final class IntentUtils {

    public static boolean canResolveIntent(Context context, Intent intent) {
        boolean resolved = false;

        // A NullPointerException, such as one from a null context, yields false instead of
        // propagating.
        try {
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

            if (!list.isEmpty()) {
                resolved = true;
            }
        } catch (NullPointerException e) {
        }

        return resolved;
    }
}

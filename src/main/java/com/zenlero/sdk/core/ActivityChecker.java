/*
 * Verifies at runtime that each activity class in a fixed list can be reached by an explicit
 * intent, which requires a manifest declaration. checkActivities asks findMissingActivities for
 * the unresolved classes; only if any are found does it show a long toast on debuggable builds and
 * then call reportMissingActivities. The list is filled once by the static initializer.
 */
package com.zenlero.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.widget.Toast;

import com.zenlero.sdk.ZenleroActivity;

import java.util.ArrayList;
import java.util.List;

final class ActivityChecker {
    private static final List<Class<? extends Activity>> activityClasses
            = new ArrayList<Class<? extends Activity>>(4);
    private static EmptyHolder emptyHolder = new EmptyHolder();
    static {
        activityClasses.add(ZenleroActivity.class);
    }

    public static void checkActivities(Context context) {
        List<Class<? extends Activity>> missingActivities = findMissingActivities(context);

        if (!missingActivities.isEmpty()) {
            // Masking the FLAG_DEBUGGABLE bit gives a nonzero value only for debuggable builds, so
            // release users never see the toast.
            boolean isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

            if (isDebug) {

                Toast toast = Toast.makeText(context,
                        "AndroidManifest.xml\uc5d0 Activity\ub97c \ucc3e\uc744\uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
                toast.show();
            }
            reportMissingActivities(missingActivities);
        }
    }

    private static List<Class<? extends Activity>> findMissingActivities(Context context) {
        List<Class<? extends Activity>> missingActivities = new ArrayList<Class<? extends Activity>>();
        for (Class<? extends Activity> clazz : activityClasses) {
            // An explicit intent resolves only if the class is declared, so an empty query result
            // marks the class missing.
            if (!IntentUtils.canResolveIntent(context, new Intent(context, clazz))) {
                missingActivities.add(clazz);
            }
        }
        return missingActivities;
    }

    private static void reportMissingActivities(List<Class<? extends Activity>> missingActivities) {
        // Builds a header, one tab-indented line per missing class name and a closing line, then
        // calls Tracker.logError.
        StringBuilder errorMessage = new StringBuilder(100)
                .append("AndroidManifest permissions for the following required Alink activities")
                .append(" are missing:\n");
        for (Class<? extends Activity> clazz : missingActivities) {
            errorMessage.append("\n\t").append(clazz.getName());
        }
        errorMessage.append("\n\nPlease update your manifest to include them.");
        Tracker.logError();
    }
}

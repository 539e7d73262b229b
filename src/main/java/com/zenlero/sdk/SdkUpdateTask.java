/*
 * Runs one update check. It asks SdkLoader for the latest version description as JSON. When the
 * JSON reports result "9999" with a non-empty path and version, it downloads the dex file and then
 * records the new version, the skip flag and a cleared update flag. The last check time is written
 * whatever the outcome, including empty responses and parse errors.
 */
package com.zenlero.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

final class SdkUpdateTask implements Runnable {
    private final Context context;
    private final long checkTime;

    SdkUpdateTask(Context context, long checkTime) {
        this.context = context;
        this.checkTime = checkTime;
    }

    @Override
    public final void run() {
        String resp = SdkLoader.fetchLatestVersion(this.context);
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject json = new JSONObject(resp);
                String result = json.optString("result");
                String path = json.optString("path");
                String version = json.optString("version");
                boolean skip = json.optBoolean("skip", false);
                // The three stored settings change only after downloadDex returns true, so a
                // failed download leaves the previous version and flags untouched.
                if ("9999".equals(result) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(version)) {
                    File dexFile = SdkLoader.getDexFile(this.context);
                    boolean downloaded = SdkLoader.downloadDex(this.context, path, dexFile);
                    if (downloaded) {
                        SdkLoader.setStoredVersion(this.context, version);
                        SdkLoader.setSkipDex(this.context, skip);
                        SdkLoader.setUpdateFlag(this.context, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This call sits outside the try, so the check time is saved even when the response is
        // empty or parsing throws.
        SdkLoader.setLastCheckTime(this.context, this.checkTime);
    }
}

/*
 * Keeps a random id in wcorp.info under the cache root. ensureDeviceId writes a new UUID only when
 * the file is missing, so the id stays the same across runs. readDeviceId returns its first line,
 * or null on any failure. As an activity, it pauses and resumes cookie syncing along with its own
 * lifecycle.
 */
package com.zenlero.sdk.core;

import android.app.Activity;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.UUID;

final class DeviceIdActivity extends Activity {
	public static void ensureDeviceId() {
		/**
		 * 시스템이 가지고 있는 고유 값으로 초기화가 되지 않는다. 그래서 만약, 없을때만 생성한다.
		 */
		try {
            new StringBuilder("_MEDIA_PATH_ : ").append(AdCacheManager.rootDir);
			Tracker.logEvent();
			File f = new File(AdCacheManager.rootDir);
			if (!f.isDirectory()) {
				f.mkdirs();
				f.createNewFile();
			}
			File wof = new File(AdCacheManager.rootDir + "/wcorp.info");
			if (!wof.exists()) {
				FileOutputStream fos;
				fos = new FileOutputStream(wof);
				String uuid = UUID.randomUUID().toString();
				fos.write(uuid.getBytes());
				fos.close();
				Tracker.logEvent();
			}
		} catch (Exception ex) {
			Tracker.logEvent();
		}
	}

	public static String readDeviceId() {
		String deviceKey = null;
		try {
			File f = new File(AdCacheManager.rootDir + "/wcorp.info");
			FileInputStream fis = new FileInputStream(f);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);
			// Only the first line is read, and the UUID is written with no newline.
			deviceKey = reader.readLine();
			fis.close();
		} catch (Exception ex) {
			Tracker.logEvent();
		}
		return deviceKey;
	}

	@Override
	protected final void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}
}

/*
 * Chooses the class behind the SDK facade. It uses a class loaded from a downloaded dex file in
 * app storage when the stored version compares above DEFAULT_SDK_VERSION and skip_dex is off;
 * otherwise it uses the bundled __zenlero_sdk class. All state lives in the prf_viscuitsdk
 * preferences (filename, version, skip_dex, update, last_check), which the setters write and the
 * loaders read. The first load in a process also starts an SdkUpdateTask thread when an hour has
 * passed since last_check. downloadDex and fetchLatestVersion do the network work and report any
 * failure as false or null.
 */
package com.zenlero.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.zenlero.sdk.core.__zenlero_sdk;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class SdkLoader {

	/**
	 * Result of loadSdkClass; while it is non-null, later calls return it without reading the dex
	 * file or preferences again.
	 */
	static Class<?> sdkClass;

	/* 업데이트 체크를 했는지 여부 */
	private static boolean checkedThisRun = false;
	
	/* package */ static File getDexFile(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE);
		// With no stored filename, the current time in milliseconds is used as the name, and
		// loadDexClass loads from it only if such a file exists.
		String filename = prefs.getString("filename", System.currentTimeMillis() + "");
		return new File(ctx.getFilesDir(), filename);
	}
	
	private static Class<?> loadDexClass(Context ctx, Class<?> defaultClass, String name) {
		File f = getDexFile(ctx);
		File optimizedDexDir = ctx.getDir("dex", 0);
		Class<?> newClass = defaultClass;
		String nativeVer = ZenleroConstant.DEFAULT_SDK_VERSION;
		
		try {
			String appSdkVersion = SdkLoader.getStoredVersion(ctx);
			AppVersion appVer = new AppVersion(appSdkVersion);
			AppVersion nativeAppVer = new AppVersion(nativeVer);
			// Loading requires compareWith to return exactly 1 for the stored version against
			// DEFAULT_SDK_VERSION; any other result keeps defaultClass.
			boolean doLoad = (appVer.compareWith(nativeAppVer) == 1);

			if (f.exists() && doLoad && !ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE)
					.getBoolean("skip_dex", false)) {

				if(!optimizedDexDir.exists()) {
					optimizedDexDir.mkdirs();
				}
				
				// The system class loader is the parent, so the dex resolves classes through it
				// rather than through the app's own loader, and optimized output goes to the
				// private "dex" directory.
				DexClassLoader loader = new DexClassLoader(f.getAbsolutePath(),
						optimizedDexDir.getAbsolutePath(), null, ClassLoader.getSystemClassLoader());

				newClass = loader.loadClass(name);
			}
		} catch (Exception e) {
			// Any exception during version parsing or class loading is only logged, and newClass
			// keeps defaultClass.
			e.printStackTrace();
		}
		
		// 업데이트 체크가 안되었으면 업데이트 하기
		if(!checkedThisRun) {
			// Set before the time check, so later calls in this process skip the check even when
			// no update thread was started.
			checkedThisRun = true;
			
			long now = System.currentTimeMillis();
			long lastCheckedTime = ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE).getLong("last_check", 0);
			// 60 * 60 * 1000 = 3,600,000 ms. With last_check never stored it reads 0, so the first
			// call starts the update.
			if(now - lastCheckedTime >= 60 * 60 * 1000) {	// 60분이 지났으면
				Thread runner = new Thread(new SdkUpdateTask(ctx, now));
				runner.start();
			}
		}
		
		return newClass;
	}
	
	// 마지막 업데이트 체크 시각을 저장
	/* package */ static void setLastCheckTime(Context ctx, long time) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE).edit();
		editor.putLong("last_check", time);
		// apply writes in the background on API levels above Gingerbread, and older levels use the
		// blocking commit. The other setters repeat this pattern.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
	// 현재 버전을 저장
	/* package */ static void setStoredVersion(Context ctx, String version) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE).edit();
		editor.putString("version", version);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
	// dex 로딩을 건너뛸지 여부를 저장
	/* package */ static void setSkipDex(Context ctx, boolean skip) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE).edit();
		editor.putBoolean("skip_dex", skip);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/* package */ static boolean downloadDex(Context ctx, String url, File newfilename) {
		File f = null;

		// Picks the target file. It is viscuitsdklib(0).dex unless that file exists and is
		// newfilename, in which case it is viscuitsdklib(1).dex, and an existing target other than
		// newfilename is deleted first. For example, with newfilename (0) on disk the download
		// goes to (1); with newfilename (1), any (0) is deleted and written anew.
		for(int i=0; i<2; i++) {
			String filename = "viscuitsdklib(" + i + ").dex";
			f = new File(newfilename.getParentFile(), filename);
			if(!f.exists()) {
				break;
			}

			if(!newfilename.getAbsolutePath().equals(f.getAbsolutePath())) {	// 새 파일과 이름이 같지 않고 이미 파일이 존재하면 이전 파일을 지우기
				f.delete();
				break;
			}
		}

		// This check runs after the cleanup, so a slot file may already be deleted when the method
		// returns false offline.
		if(!isNetworkAvailable(ctx)) {
			return false;
		}

		InputStream in = null;
		FileOutputStream out = null;
		HttpURLConnection connection = null;
		try {
			URL aURL = new URL(url);
			if(!"https".equals(aURL.getProtocol())) {	// code is only taken from a server that TLS vouches for
				return false;
			}
			int read = 0;
			byte[] buffer = new byte[4096];

			connection = (HttpURLConnection) aURL.openConnection();
			connection.setRequestMethod("GET");
			connection.setDefaultUseCaches(false);
			connection.setReadTimeout(10000);
			// Connecting times out after 1 s and each read after 10 s.
			connection.setConnectTimeout(1000);
			connection.connect();
			// Any status other than 200 falls through to return false without changing
			// preferences.
			if(connection.getResponseCode() == 200) {
				in = connection.getInputStream();
				out = new FileOutputStream(f);
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}

				// The filename preference changes only after the whole body is written, so the
				// next getDexFile points at the new file; the version preference is not touched
				// here.
				String filename = f.getName();
				SharedPreferences.Editor editor = ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE).edit();
				editor.putString("filename", filename);
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
					editor.apply();
				} else {
					editor.commit();
				}

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}

		return false;
	}
	
	/**
	 * 서버에서 최신 버전 정보를 가져옴
	 * @return 응답 본문, 실패하면 null
	 */
	/* package */ static String fetchLatestVersion(Context ctx) {
		// Returns null when offline, on a non-200 status or on any exception. The query carries
		// the stored version, plus dev=Y when the update flag is set.
		if(!isNetworkAvailable(ctx))
			return null;

		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			String base = "https://report.sdkhost.example/app/version?agent=AOS&v=" + SdkLoader.getStoredVersion(ctx);
			SharedPreferences prefs = ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE);
			if(prefs.getBoolean("update", false)) {
				base += "&dev=Y";
			}

			URL aURL = new URL(base);
			connection = (HttpURLConnection) aURL.openConnection();
			connection.setRequestMethod("GET");
			connection.setDefaultUseCaches(false);
			// Here a read times out after 1 s and connecting after 5 s, the reverse of
			// downloadDex.
			connection.setReadTimeout(1000);
			connection.setConnectTimeout(5000);
			connection.connect();

			if (connection.getResponseCode() == 200) {
				if ((connection.getResponseCode() >= 400)) {
					in = connection.getErrorStream();
				} else {
					in = connection.getInputStream();
				}

				int len;
				byte[] buffer = new byte[4096];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((len = in.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}

				in.close();

				// The body is decoded with the platform's default charset.
				return new String(baos.toByteArray());
			}
		} catch (Exception e) {
			// 실패하면 정리 후 null 반환
		} finally {
			if(in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
				
			if(connection != null) {
				connection.disconnect();
			}
		}

		return null;
	}

	// 업데이트 플래그 설정
	/* package */ static void setUpdateFlag(Context ctx, boolean update) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE).edit();
		editor.putBoolean("update", update);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/* package */ static Class<?> loadSdkClass(Context ctx) {
		// 기존에 참조한 적이 있으면 그걸 사용
		if(sdkClass != null)
			return sdkClass;

		// The fallback and the dex lookup use the same fully qualified name, so either path yields
		// a class named com.zenlero.sdk.core.__zenlero_sdk.
		sdkClass = loadDexClass(ctx, __zenlero_sdk.class, "com.zenlero.sdk.core.__zenlero_sdk");
		return sdkClass;
	}
	
	/**
	 * 저장된 버전을 가져옴 (기본 버전보다 낮으면 기본 버전)
	 */
	private static String getStoredVersion(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("prf_viscuitsdk", Context.MODE_PRIVATE);
		// A missing or empty stored version becomes DEFAULT_SDK_VERSION, and so does one that
		// compareWith ranks lower. The result is therefore never below the bundled version.
		String version = prefs.getString("version", ZenleroConstant.DEFAULT_SDK_VERSION);
		if(TextUtils.isEmpty(version))
			version = ZenleroConstant.DEFAULT_SDK_VERSION;
		
		AppVersion verToReturn = new AppVersion(version);
		AppVersion nativeVer = new AppVersion(ZenleroConstant.DEFAULT_SDK_VERSION);
		if(verToReturn.compareWith(nativeVer) < 0) {
			version = ZenleroConstant.DEFAULT_SDK_VERSION;
		}
		
		return version;
	}
	
	private static boolean isNetworkAvailable(Context context) {
		if(context == null)
			return false;

		// -100 marks no connection. Mobile, wifi and other types get distinct codes, but only the
		// difference from -100 is returned, so any connected active network counts.
		int connectivity = -100;
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which leaves connectivity at
		// -100.
		final NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected() ) {
			switch(info.getType()) {
			default:
				connectivity = 2;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				connectivity = 0;
				break;
			case ConnectivityManager.TYPE_WIFI:
				connectivity = 1;
				break;
			}
		}
		
		return connectivity != -100;
	}
}

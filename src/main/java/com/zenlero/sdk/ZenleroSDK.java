/*
 * Static facade that forwards calls by reflection to one instance of the class SdkLoader picks.
 * getInstance loads that class once, calls its getInstance(Context) and registers ResultCallback,
 * so results reach the app's onZenleroListener. init, getSDKVersion, onPause and onResume create
 * the instance on demand. The rest, apart from setTestingUpdate and setZenleroListener, do nothing
 * until it exists, so one of those four must run first. Every reflective failure is caught and
 * only logged.
 */
package com.zenlero.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class ZenleroSDK {
	//Proxy Interface Callback 
	private static final Handler.Callback mCallBack = new ResultCallback();
	/**
	 * Set by setZenleroListener and read by ResultCallback for each message; null means results
	 * are dropped.
	 */
	static onZenleroListener mCallBackListener;
	
	private static Class<?> mClass = null;
	/**
	 * The loaded implementation's instance. It stays null if loading or getInstance fails, and the
	 * guarded calls below then do nothing.
	 */
	private static Object mZenleroSDK = null;

	private ZenleroSDK() { }
	
	public static void checkAdStatus(Context context) {
		if (mClass != null && mZenleroSDK != null) {
			if (mClass != null && mZenleroSDK != null) {
				try {
					mClass.getMethod("checkAdStatus", Context.class).invoke(mZenleroSDK, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void getInstance(Context context) {
		if (mClass == null) {
			mClass = SdkLoader.loadSdkClass(context);
		}
		
		if (mClass != null) {
			try {
				mZenleroSDK = mClass.getMethod("getInstance", Context.class).invoke(mClass, context);
				// Registration follows instance creation, because setProxyZenleroListener needs
				// mZenleroSDK set. It repeats on each successful getInstance.
				setProxyZenleroListener(mCallBack);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getSDKVersion(Context context) {
		if (mClass == null || mZenleroSDK == null) {
			getInstance(context);
		}
		
		// DEFAULT_SDK_VERSION is returned when no instance exists or the reflective call fails.
		String mVersion = ZenleroConstant.DEFAULT_SDK_VERSION;
		if (mClass != null && mZenleroSDK != null) {
			try {
				mVersion = (String) mClass.getMethod("getSDKVersion").invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mVersion;
	} 
	
	public static void init(Context context, String gameId, String appName) {
		// Delegates with null for extra.
		init(context, gameId, appName, null);
	}
	
	public static void init(Context context, String gameId, String appName, String[] extra) {
		if (mClass == null || mZenleroSDK == null) {
			getInstance(context);
		}
		
		if (mClass != null && mZenleroSDK != null) {
			try {
				// getMethod matches exact parameter types, so the loaded class must declare
				// init(Context, String, String, String[]), or the call is logged and skipped.
				mClass.getMethod("init", Context.class, String.class, String.class, String[].class)
					.invoke(mZenleroSDK, context, gameId, appName, extra);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	static boolean isWebViewError() {
		boolean mResult = false;

		if (mClass != null && mZenleroSDK != null) {
			try {
				// Unboxed to boolean. It is false when no instance exists or the call fails, which
				// keeps Back disabled in ZenleroActivity.
				mResult = (Boolean) mClass.getMethod("isWebViewError").invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mResult;
	}
	
	static void onConfigurationChanged() {
		if (mClass != null && mZenleroSDK != null) {
			try {
				mClass.getMethod("onConfigurationChanged").invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	static void onError() {
		if (mClass != null && mZenleroSDK != null) {
			try {
				mClass.getMethod("onError").invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void onPause(Context context) {
		if (mClass == null || mZenleroSDK == null) {
			getInstance(context);
		}
		
		if (mClass != null && mZenleroSDK != null) {
			try {
				mClass.getMethod("onPause", Context.class).invoke(mZenleroSDK, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void onResume(Context context) {
		if (mClass != null && mZenleroSDK != null) {
			if (mClass != null && mZenleroSDK != null) {
				try {
					mClass.getMethod("onResume", Context.class).invoke(mZenleroSDK, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Without an instance this call only creates it; the implementation's onResume is not
			// forwarded this time.
			getInstance(context);
		}
	}

	static void pauseAds() {
		if (mClass != null && mZenleroSDK != null) {
			try {
				mClass.getMethod("pauseAds").invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void playAd(Activity activity) {
		if (mClass != null && mZenleroSDK != null) {
			try {
				// Exceptions thrown inside the implementation arrive wrapped by invoke and are
				// caught here, so ZenleroActivity's own catch does not see them.
				mClass.getMethod("playAd", Activity.class).invoke(mZenleroSDK, activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	static void removeAdsPlayer() {
		if (mClass != null && mZenleroSDK != null) {
			try {
				mClass.getMethod("removeAdsPlayer").invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void restartAds() {
		if (mClass != null && mZenleroSDK != null) {
			try {
				mClass.getMethod("restartAds").invoke(mZenleroSDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setDevType(boolean dev) {
		if (mClass != null && mZenleroSDK != null) {
			if (mClass != null && mZenleroSDK != null) {
				try {
					mClass.getMethod("setDevType", boolean.class).invoke(mZenleroSDK, dev);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void setProxyZenleroListener(Handler.Callback callback) {
		if (mClass != null && mZenleroSDK != null) {
			if (mClass != null && mZenleroSDK != null) {
				try {
					mClass.getMethod("setZenleroListener", Handler.Callback.class).invoke(mZenleroSDK, callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void setSDKVersion(String sdkVersion) {
		if (mClass != null && mZenleroSDK != null) {
			if (mClass != null && mZenleroSDK != null) {
				try {
					mClass.getMethod("setSDKVersion", String.class).invoke(mZenleroSDK, sdkVersion);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void setTestingUpdate(Context context, boolean testing) {
		// Stored as the update preference, so it needs no loaded instance and adds dev=Y to later
		// version requests.
		SdkLoader.setUpdateFlag(context, testing);
	}
  
	public static void setZenleroListener(onZenleroListener callback) {
		// Read by ResultCallback for each result, so it can be set before or after init.
		mCallBackListener = callback;
	}
	
	public static void zenleroStart() {
		if (mClass != null && mZenleroSDK != null) {
			if (mClass != null && mZenleroSDK != null) {
				try {
					mClass.getMethod("zenleroStart").invoke(mZenleroSDK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Hosts the full-screen ad. onCreate builds a black vertical layout, hides the system bars and
 * asks ZenleroSDK to play the ad into this activity, while lifecycle callbacks forward pause,
 * resume, configuration changes and destroy to the facade. The static isZenleroActivityShow flag
 * lets one instance show an ad at a time. A second instance created while it is set finishes at
 * once, and only the instance that set it clears it and removes the player.
 */
package com.zenlero.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ZenleroActivity extends Activity {
   
	private static boolean isZenleroActivityShow = false; 	
	private boolean showsAd = false; // a duplicate launched while the ad shows finishes and leaves the ad alone
	
	private static final String TAG = "#DEBUG#";
	
	String mediaCode = "";// 매체 코드 
	String slotCode = ""; // 매체에서 생성한 슬롯의 코드 
	String categoryCode = "";//게임 카테고리 
	   
	@Override
	public void onBackPressed() {
		// Back is ignored unless the loaded SDK reports a WebView error. Since isWebViewError
		// gives false when no instance exists, Back also stays disabled then.
		if(ZenleroSDK.isWebViewError()){
			super.onBackPressed();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ZenleroSDK.onConfigurationChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!isZenleroActivityShow) {
			isZenleroActivityShow = true;
			showsAd = true;
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setBackgroundColor(0xFF000000);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			setContentView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
						
			// Close mechanical button
			hideSoftKey();
			
			try {
				ZenleroSDK.playAd(this);
			} catch (Exception e) {
				// If playAd throws, the loaded implementation's onError runs and the activity
				// stays open.
				ZenleroSDK.onError();
				e.printStackTrace();
				Log.i(TAG, "zenlero_activity onCreate Exception");
			}
		} else {
			finish();
		}		
	}
			
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(showsAd) {
			isZenleroActivityShow = false;
			ZenleroSDK.removeAdsPlayer();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ZenleroSDK.pauseAds();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		hideSoftKey();
		ZenleroSDK.restartAds();
	}
		
	private void hideSoftKey() {
		// Returns early below Jelly Bean; past that point, only the KitKat check below can still
		// be false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}

		try {
			// Autohide navigation bar
			int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}

			// Hide status bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}

			// Sticky immersive mode
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}

			// Apply the flags
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

/*
 * WebViewClient that keeps the player's endcardLoadFailed flag current: each page start clears it
 * and a load error sets it. Every navigated URL loads in the same view.
 */
package com.zenlero.sdk.core;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EndcardWebViewClient extends WebViewClient {
	String adType;
	String initialUrl;
	final zenlero_ads_player player;

	EndcardWebViewClient(zenlero_ads_player player, String initialUrl, String adType) {
		this.player = player;
		this.initialUrl = initialUrl;
		this.adType = adType;
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
		super.onPageStarted(player.webView, url, bitmap);
		player.endcardLoadFailed = false;
	}

	/**
	 * This overload is delivered only from API level 23, and for subresources as well as the main
	 * page.
	 */
	public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		player.endcardLoadFailed = true;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}

package com.zenlero.sdk.core;

interface PlaybackListener {	
	public void onAdStarted();
	public void onAdFinished();	
}

/*
 * Callbacks for the start and the end of playback.
 */
package com.zenlero.sdk.core;

interface PlaybackListener {	
	public void onStart();
	public void onEnd();	
}

/*
 * Main-thread handler that redraws the countdown from ProgressMonitor's messages. It acts only
 * when a message is present, the shared mediaPlayer exists and the label is visible. For skippable
 * ads and what 1 it shows exactly one of skipButton5 to skipButton0, chosen by the seconds left
 * until skip. After that it always updates the label with the seconds left in the ad.
 */
package com.zenlero.sdk.core;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class CountdownHandler extends Handler {
	final zenlero_ads_player player;

	CountdownHandler(zenlero_ads_player player) {
		this.player = player;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);		
		if (message != null && zenlero_ads_player.mediaPlayer != null) {			
			if (player.label.getVisibility() == View.VISIBLE) {
				// The switch applies only to skippable ads; the label update below runs for every
				// message, what 0 included.
				if (player.skippable)
					switch (message.what) {
					case 1:
						// Integer division: from 0 to 999 ms this is 5, from 4000 to 4999 ms it is
						// 1, and from 5000 ms on it is 0 or below.
						player.skipAfterSeconds = 5 - zenlero_ads_player.mediaPlayer.getCurrentPosition() / 1000;
						if (player.skipAfterSeconds == 5) {
							player.skipButton4.setVisibility(View.GONE);
							player.skipButton3.setVisibility(View.GONE);
							player.skipButton2.setVisibility(View.GONE);
							player.skipButton1.setVisibility(View.GONE);
							player.skipButton0.setVisibility(View.GONE);
							player.clickLayout.setVisibility(View.GONE);
							player.skipButton5.setVisibility(View.VISIBLE);
						} else if (player.skipAfterSeconds == 4) {
							player.skipButton5.setVisibility(View.GONE);
							player.skipButton3.setVisibility(View.GONE);
							player.skipButton2.setVisibility(View.GONE);
							player.skipButton1.setVisibility(View.GONE);
							player.skipButton0.setVisibility(View.GONE);
							player.clickLayout.setVisibility(View.GONE);
							player.skipButton4.setVisibility(View.VISIBLE);
						} else if (player.skipAfterSeconds == 3) {
							player.skipButton5.setVisibility(View.GONE);
							player.skipButton4.setVisibility(View.GONE);
							player.skipButton2.setVisibility(View.GONE);
							player.skipButton1.setVisibility(View.GONE);
							player.skipButton0.setVisibility(View.GONE);
							player.clickLayout.setVisibility(View.GONE);
							player.skipButton3.setVisibility(View.VISIBLE);
						} else if (player.skipAfterSeconds == 2) {
							player.skipButton5.setVisibility(View.GONE);
							player.skipButton4.setVisibility(View.GONE);
							player.skipButton3.setVisibility(View.GONE);
							player.skipButton1.setVisibility(View.GONE);
							player.skipButton0.setVisibility(View.GONE);
							player.clickLayout.setVisibility(View.GONE);
							player.skipButton2.setVisibility(View.VISIBLE);
						} else if (player.skipAfterSeconds == 1) {
							player.skipButton5.setVisibility(View.GONE);
							player.skipButton4.setVisibility(View.GONE);
							player.skipButton3.setVisibility(View.GONE);
							player.skipButton2.setVisibility(View.GONE);
							player.skipButton0.setVisibility(View.GONE);
							player.clickLayout.setVisibility(View.GONE);
							player.skipButton1.setVisibility(View.VISIBLE);
						} else {
							player.skipButton5.setVisibility(View.GONE);
							player.skipButton4.setVisibility(View.GONE);
							player.skipButton3.setVisibility(View.GONE);
							player.skipButton2.setVisibility(View.GONE);
							player.skipButton1.setVisibility(View.GONE);
							player.clickLayout.setVisibility(View.VISIBLE);
							player.skipButton0.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
					}				
				// Truncated seconds left: durationMs 15000 at position 3400 gives 11600/1000 = 11,
				// shown as 11초.
				player.label.setText((new StringBuilder())
						.append((player.durationMs - zenlero_ads_player.mediaPlayer
								.getCurrentPosition()) / 1000).append("초")
						.toString());
			}
		}
	}
}

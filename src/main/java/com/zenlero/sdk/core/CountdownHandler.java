package com.zenlero.sdk.core;

import android.os.Handler;
import android.os.Message;

final class CountdownHandler extends Handler {
	final zenlero_ads_player player;

	CountdownHandler(zenlero_ads_player player) {
		this.player = player;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);		
		if (message != null && zenlero_ads_player.mediaPlayer != null) {			
			if (player.label.getVisibility() == 0) {
				if (player.skippable)
					switch (message.what) {
					case 1:
						player.skipAfterSeconds = 5 - (int)zenlero_ads_player.mediaPlayer.getCurrentPosition() / 1000;
						if (player.skipAfterSeconds == 5) {
							player.skipButton4.setVisibility(8);
							player.skipButton3.setVisibility(8);
							player.skipButton2.setVisibility(8);
							player.skipButton1.setVisibility(8);
							player.skipButton0.setVisibility(8);
							player.clickLayout.setVisibility(8);
							player.skipButton5.setVisibility(0);
						} else if (player.skipAfterSeconds == 4) {
							player.skipButton5.setVisibility(8);
							player.skipButton3.setVisibility(8);
							player.skipButton2.setVisibility(8);
							player.skipButton1.setVisibility(8);
							player.skipButton0.setVisibility(8);
							player.clickLayout.setVisibility(8);
							player.skipButton4.setVisibility(0);
						} else if (player.skipAfterSeconds == 3) {
							player.skipButton5.setVisibility(8);
							player.skipButton4.setVisibility(8);
							player.skipButton2.setVisibility(8);
							player.skipButton1.setVisibility(8);
							player.skipButton0.setVisibility(8);
							player.clickLayout.setVisibility(8);
							player.skipButton3.setVisibility(0);
						} else if (player.skipAfterSeconds == 2) {
							player.skipButton5.setVisibility(8);
							player.skipButton4.setVisibility(8);
							player.skipButton3.setVisibility(8);
							player.skipButton1.setVisibility(8);
							player.skipButton0.setVisibility(8);
							player.clickLayout.setVisibility(8);
							player.skipButton2.setVisibility(0);
						} else if (player.skipAfterSeconds == 1) {
							player.skipButton5.setVisibility(8);
							player.skipButton4.setVisibility(8);
							player.skipButton3.setVisibility(8);
							player.skipButton2.setVisibility(8);
							player.skipButton0.setVisibility(8);
							player.clickLayout.setVisibility(8);
							player.skipButton1.setVisibility(0);
						} else {
							player.skipButton5.setVisibility(8);
							player.skipButton4.setVisibility(8);
							player.skipButton3.setVisibility(8);
							player.skipButton2.setVisibility(8);
							player.skipButton1.setVisibility(8);
							player.clickLayout.setVisibility(0);
							player.skipButton0.setVisibility(0);
						}
						break;
					default:
						break;
					}				
				player.label.setText((new StringBuilder())
						.append((player.durationMs - zenlero_ads_player.mediaPlayer
								.getCurrentPosition()) / 1000).append("초")
						.toString());
			}
		}
	}
}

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
			if (player.remainTimeText.getVisibility() == 0) {
				if (player.skippable)
					switch (message.what) {
					case 1:
						player.skipCountdown = 5 - (int)zenlero_ads_player.mediaPlayer.getCurrentPosition() / 1000;
						if (player.skipCountdown == 5) {
							player.skipCount4.setVisibility(8);
							player.skipCount3.setVisibility(8);
							player.skipCount2.setVisibility(8);
							player.skipCount1.setVisibility(8);
							player.skipButton.setVisibility(8);
							player.skipButtonLayout.setVisibility(8);
							player.skipCount5.setVisibility(0);
						} else if (player.skipCountdown == 4) {
							player.skipCount5.setVisibility(8);
							player.skipCount3.setVisibility(8);
							player.skipCount2.setVisibility(8);
							player.skipCount1.setVisibility(8);
							player.skipButton.setVisibility(8);
							player.skipButtonLayout.setVisibility(8);
							player.skipCount4.setVisibility(0);
						} else if (player.skipCountdown == 3) {
							player.skipCount5.setVisibility(8);
							player.skipCount4.setVisibility(8);
							player.skipCount2.setVisibility(8);
							player.skipCount1.setVisibility(8);
							player.skipButton.setVisibility(8);
							player.skipButtonLayout.setVisibility(8);
							player.skipCount3.setVisibility(0);
						} else if (player.skipCountdown == 2) {
							player.skipCount5.setVisibility(8);
							player.skipCount4.setVisibility(8);
							player.skipCount3.setVisibility(8);
							player.skipCount1.setVisibility(8);
							player.skipButton.setVisibility(8);
							player.skipButtonLayout.setVisibility(8);
							player.skipCount2.setVisibility(0);
						} else if (player.skipCountdown == 1) {
							player.skipCount5.setVisibility(8);
							player.skipCount4.setVisibility(8);
							player.skipCount3.setVisibility(8);
							player.skipCount2.setVisibility(8);
							player.skipButton.setVisibility(8);
							player.skipButtonLayout.setVisibility(8);
							player.skipCount1.setVisibility(0);
						} else {
							player.skipCount5.setVisibility(8);
							player.skipCount4.setVisibility(8);
							player.skipCount3.setVisibility(8);
							player.skipCount2.setVisibility(8);
							player.skipCount1.setVisibility(8);
							player.skipButtonLayout.setVisibility(0);
							player.skipButton.setVisibility(0);
						}
						break;
					default:
						break;
					}				
				player.remainTimeText.setText((new StringBuilder())
						.append((player.adDuration - zenlero_ads_player.mediaPlayer
								.getCurrentPosition()) / 1000).append("초")
						.toString());
			}
		}
	}
}

/*
 * Background loop that feeds CountdownHandler. It waits in 10 ms steps until mediaPlayer plays,
 * then every 500 ms sends what 1, or a single what 0 once less than a second remains, using
 * endNotified as the once flag. It stops on interruption or on any exception.
 */
package com.zenlero.sdk.core;

import android.os.Message;

final class ProgressMonitor implements Runnable {
	final zenlero_ads_player player;

	ProgressMonitor(zenlero_ads_player player) {
		this.player = player;
	}

	public final void run() {
		Message msg;
		try {
			while (true) {
				// 재생이 시작될 때까지 대기
				while (zenlero_ads_player.mediaPlayer == null
						|| zenlero_ads_player.mediaPlayer.isPlaying() == false)
					Thread.sleep(10);
				msg = player.countdown.obtainMessage();
				if ((player.durationMs - zenlero_ads_player.mediaPlayer
						.getCurrentPosition()) / 1000 == 0
						&& player.endNotified == 0) {
					player.endNotified = 1;
					msg.what = 0;
				} else {
					msg.what = 1;
				}
				player.countdown.sendMessage(msg);
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			Tracker.logError();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Runnable that calls the player's setupViews and prints an IOException rather than rethrowing it.
 */
package com.zenlero.sdk.core;

import java.io.IOException;

final class PlayerStarter implements Runnable {
	final zenlero_ads_player player;

	PlayerStarter(zenlero_ads_player player) {
		this.player = player;
	}

	public final void run() {
		try {
			player.setupViews();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}

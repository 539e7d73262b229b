/*
 * Click listener whose onClick does nothing, so a view given it takes taps without acting on them.
 */
package com.zenlero.sdk.core;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	final zenlero_ads_player player;

	NoOpClickListener(zenlero_ads_player player) {
		this.player = player;
	}

	public final void onClick(View v) {
	}
}

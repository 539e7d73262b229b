/*
 * Runnable that calls the player's prepareMediaPlayer when run.
 */
package com.zenlero.sdk.core;

final class PlayerStartTask implements Runnable {
    final zenlero_ads_player player;

    PlayerStartTask(zenlero_ads_player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.prepareMediaPlayer();
    }
}

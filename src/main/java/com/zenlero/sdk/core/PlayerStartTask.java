package com.zenlero.sdk.core;

import java.io.IOException;

final class PlayerStartTask implements Runnable {
    final zenlero_ads_player player;

    PlayerStartTask(zenlero_ads_player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        try {
            // keeps the IOException handler valid for the compiler
            if (false) {
                throw (IOException) null;
            }
            this.player.prepareMediaPlayer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Links the video SurfaceView's lifecycle to the shared media player. On creation it marks the
 * surface ready and, on OS major versions below 4, prepares the player. A change with no stored
 * holder attaches the view's holder and reloads. Destruction clears the holder, so the next change
 * attaches it again.
 */
package com.zenlero.sdk.core;

import android.os.Build;
import android.view.SurfaceHolder;
import android.view.View;

final class SurfaceCallback implements SurfaceHolder.Callback {
    final zenlero_ads_player player;

    SurfaceCallback(zenlero_ads_player player) {
        this.player = player;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The null check makes attach-and-reload happen once per surface, not on every resize.
        if (this.player.surfaceHolder == null) {
            this.player.surfaceHolder = this.player.surfaceView.getHolder();
            this.player.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            zenlero_ads_player.mediaPlayer.setDisplay(this.player.surfaceHolder);
            this.player.reload();
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // An invisible surface view is ignored, so surfaceReady stays unchanged.
        if (this.player.surfaceView.getVisibility() == View.VISIBLE) {
            this.player.surfaceReady = true;
            // Takes the major number from the release string; for example, "4.4.2" gives 4.
            boolean osAtLeast4 = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]) >= 4;
            if (!osAtLeast4) {
                this.player.prepareMediaPlayer();
            }
            try {
                // Any failure while attaching the display is ignored.
                zenlero_ads_player.mediaPlayer.setDisplay(this.player.surfaceHolder);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.player.surfaceHolder = null;
    }
}

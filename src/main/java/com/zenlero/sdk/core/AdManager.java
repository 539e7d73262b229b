/*
 * Holds the SDK's configuration and its entry points for loading and tearing down an ad player.
 * loadAd copies the app, site and category settings into the player and stops on a detected
 * emulator; otherwise it starts a request task on a new thread. destroy stops the player and
 * detaches it from its parent. Without a player, loadAd only reports the end to the caller.
 */
package com.zenlero.sdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.onZenleroListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 광고 SDK 환경설정용 모듈
 */
public final class AdManager {
    public zenlero_ads_player adPlayer = null;
    String siteId;
    String category;
    String appId;
    Activity activity;
    Context context;
    onZenleroListener adListener;
    int playCount = 0;
    AdCacheManager state = new AdCacheManager();
    FrameLayout.LayoutParams layoutParams = null;
    boolean devType = false;
    ArrayList<String> requestKeys = new ArrayList<String>();
    /**
     * Forwards SDK results to adListener, which is read at each callback, so a listener set later
     * still takes effect.
     */
    onZenleroListener forwarder = new AdCallbackForwarder(this);
    
    public final void loadAd(PlaybackListener listener, boolean skipFlag) {
        if (adPlayer!=null) {
            applyConfig();
            zenlero_ads_player player = adPlayer;
            List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) player.appContext.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningServices(Integer.MAX_VALUE);
            // 에뮬레이터 환경이면 광고를 내보내지 않는다
            for (int i = 0; i < runningServices.size(); i++) {
                // The manufacturer checks sit inside the loop, so they run only when at least one
                // running service is returned.
                if (runningServices.get(i).process.indexOf("bluestack") != -1
                        || Build.MANUFACTURER.indexOf("Windroy") != -1 || Build.MANUFACTURER.indexOf("Genymotion") != -1) {
                    player.emulatorDetected = true;
                    player.adcallbackmessage(ZenleroResult.NOAD);
                    break;
                }
            }
            // This method does not clear the flag, so a true value left from an earlier call also
            // ends this load.
            if (player.emulatorDetected) {
                listener.onEnd();
                player.status = 0;
                return;
            }
            new Thread(new AdRequestTask(player, skipFlag, listener)).start();
        } else {
            listener.onEnd();
        }
    }
    
    public final void destroy() {
        if (adPlayer != null){
            adPlayer.stop();
            adPlayer.removeAllViews();
            
            // adPlayer itself stays set, so a later loadAd still takes the player path.
            playCount = 0;
            
            if (adPlayer != null) {
                adPlayer.stop();
                adPlayer.removeAllViews();
                try {
                    ViewGroup parent = (ViewGroup)adPlayer.getParent();
                    if (parent != null)
                        parent.removeView(adPlayer);
        
                    if (activity != null)
                        activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    final void applyConfig() {
        adPlayer.zone = appId;
        adPlayer.channel = siteId;
        adPlayer.category = category;
        adPlayer.delayTime = 5.0;
        adPlayer.delayTime2 = 5.0;
        adPlayer.retryCycle = 25;
    }
}

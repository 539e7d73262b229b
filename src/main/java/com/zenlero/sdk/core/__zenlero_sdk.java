/*
 * Process-wide entry point for the ad SDK: a lazily created singleton that owns the AdManager, a
 * main-thread Handler and a MessageListener that turns results into Handler messages for the app.
 * init stores the app id and key, builds a fresh zenlero_ads_player and starts one fetch for each
 * new id, key and extras combination. zenleroStart loads an ad whose start launches
 * ZenleroActivity. playAd attaches the player to an activity and starts loading. The pause, resume
 * and reload methods act only while playCount is 1.
 */
package com.zenlero.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.zenlero.sdk.ZenleroActivity;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.onZenleroListener;

public class __zenlero_sdk {
    /**
     * Set once by getInstance and never cleared in this class, so the first Context passed is the
     * one kept.
     */
    private static __zenlero_sdk instance = null;
    AdvertisingInfo advertisingInfo;
    Handler.Callback callback;
    Context context;
    AdManager adController;
    private String appKey;
    Handler mainHandler;
    private String appId;
    private boolean initialized;
    /**
     * Stops zenleroStart from starting a second load. AdCallbackAdapter and StartActivityTask
     * clear it when playback ends or starts.
     */
    boolean loading;
    onZenleroListener listener;

    private __zenlero_sdk(Context context) {
        this.initialized = false;
        // The listener is created before the controller so it can be wired in as the controller's
        // adListener below.
        this.listener = new MessageListener(this);
        this.context = context;
        this.adController = new AdManager();
        this.adController.adListener = this.listener;
        // Bound to the main looper, so posted work such as launching the activity runs on the UI
        // thread.
        this.mainHandler = new Handler(this.context.getMainLooper());
    }

    /**
     * Returns the singleton without creating it; the result is null before the first getInstance
     * call.
     */
    static __zenlero_sdk peekInstance() {
        return instance;
    }

    /**
     * Creating the instance also starts an advertising id lookup. Later calls ignore their Context
     * and return the existing instance.
     */
    public static __zenlero_sdk getInstance(Context context) {
        if (instance == null) {
            instance = new __zenlero_sdk(context);
            AdvertisingIdHelper.fetchAdvertisingId(instance.context);
        }

        return instance;
    }

    public void checkAdStatus(Context context) {
        AdManager manager = getInstance(context).adController;
        // The second argument is true here and false in zenleroStart.
        manager.loadAd(new AdStateCallback(manager), true);
        Tracker.logEvent();
    }

    public String getSDKVersion() {
        return Version.VERSION;
    }

    public boolean init(Context context, String appId, String appKey) {
        return this.init(context, appId, appKey, null);
    }

    /**
     * Requires storage write permission on API 23 and above, then joins the extras with "|",
     * rebuilds the player and starts an AdFetchTask for each new request key. It returns false
     * only when the permission is missing or the check throws; the id and key are stored even
     * then.
     */
    public boolean init(Context context, String appId, String appKey, String[] extras) {
        __zenlero_sdk sdk = getInstance(context);
        sdk.appId = appId;
        sdk.appKey = appKey;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("zenlero", "Permission  Manifest.permission.WRITE_EXTERNAL_STORAGE  DENIED");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        InitHelper.initialize(context);
        String extra = "";
        // For example, {"a","b","c"} becomes "a|b|c". An empty leading item adds no separator, so
        // {"","b"} becomes "b".
        if (extras != null) {
            int count = extras.length;

            for(int index = 0; index < count; ++index) {
                String item = extras[index];
                if (!TextUtils.isEmpty(extra)) {
                    extra = extra + "|";
                }

                extra = (new StringBuilder()).append(extra).append(item).toString();
            }
        }

        // Any earlier player is destroyed before a new one replaces it on the controller.
        if (sdk.adController != null) {
            sdk.adController.destroy();
        }

        AdManager manager = sdk.adController;
        // The dedup key is built from all extras, while the request below carries at most two.
        String requestKey = new StringBuilder(String.valueOf(appId)).append(appKey).append(extra).toString();
        Tracker.logTrace();
        manager.adPlayer = new zenlero_ads_player(context);
        manager.adPlayer.devType = manager.devType;
        manager.adPlayer.listener = manager.forwarder;
        manager.appId = appId;
        manager.siteId = appKey;
        // only the first two extra values are sent with the request
        if (extra != null && !extra.equals("")) {
            String[] parts = extra.split("\\|");
            // For example, "a|b|c" becomes "a|b".
            if (parts.length > 2) {
                extra = new StringBuilder(String.valueOf(parts[0])).append("|").append(parts[1]).toString();
            }
        }
        manager.category = extra;
        manager.state.devType = manager.devType;
        // Repeated init calls with the same id, key and extras start no further fetch thread.
        if (!manager.requestKeys.contains(requestKey)) {
            manager.requestKeys.add(requestKey);
            new Thread(new AdFetchTask(manager.state, appId, appKey, extra)).start();
        }
        sdk.initialized = true;
        return true;
    }

    public boolean isWebViewError() {
        if (this.adController.adPlayer != null) {
            // True only when pendingCount is exactly 1 and the end card failed to load.
            if (this.adController.adPlayer.pendingCount == 1 && this.adController.adPlayer.endcardLoadFailed) {
                return true;
            }
        }

        return false;
    }

    public void onConfigurationChanged() {
        if (this.adController.adPlayer != null) {
            zenlero_ads_player player = this.adController.adPlayer;
            player.updateSurfaceLayout();
        }

    }

    public void onError() {
        if (this.adController.adPlayer != null && this.adController.adPlayer.listener != null) {
            this.adController.adPlayer.listener.adcallbackmessage(ZenleroResult.ERROR);
        }

    }

    public void onPause(Context context) {
    }

    public void onResume(Context context) {
        __zenlero_sdk sdk = getInstance(context);
        AdManager manager = sdk.adController;
        manager.context = context;
        // playCount is set to 1 by playAd, so resuming during an attached ad launches
        // ZenleroActivity again.
        if (manager.playCount == 1) {
            Intent intent = new Intent(manager.context, ZenleroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    public void pauseAds() {
        AdManager manager = this.adController;
        if (manager.adPlayer != null && manager.playCount == 1) {
            zenlero_ads_player player = manager.adPlayer;
            if (zenlero_ads_player.mediaPlayer != null && zenlero_ads_player.mediaPlayer.isPlaying()) {
                // Each pause starts a fresh ten-second TimeoutTimer, which reports ERROR if the
                // player still exists when it finishes.
                player.timer = new TimeoutTimer(player);
                player.timer.start();
                zenlero_ads_player.mediaPlayer.pause();
            }
        }

    }

    public void playAd(Activity activity) {
        // An SDK that is not initialized finishes the given activity at once instead of showing an
        // ad.
        if (!instance.initialized) {
            activity.finish();
        } else {
            try {
                AdManager manager = this.adController;
                manager.activity = activity;
                if (manager.adPlayer != null) {
                    manager.playCount = 1;
                    manager.applyConfig();
                    // The player is added full screen, on top of the activity's existing content.
                    manager.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    manager.activity.addContentView(manager.adPlayer, manager.layoutParams);
                    manager.adPlayer.startLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, playCount goes back to 0, so the pause, resume and reload calls
                // skip this player.
                this.adController.playCount = 0;
            }

        }
    }

    public void removeAdsPlayer() {
        this.adController.destroy();
    }

    public void restartAds() {
        AdManager manager = this.adController;
        if (manager.adPlayer != null && manager.playCount == 1) {
            manager.adPlayer.reload();
        }

    }

    public void setDevType(boolean devType) {
        // When no context exists, only a stack trace is printed; the exception is caught here and
        // never reaches the caller.
        if (instance.context == null) {
            try {
                throw new NullPointerException("[INIT] ZenleroSDK init First!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            instance.adController.devType = devType;
        }
    }

    public void setSDKVersion(String version) {
    }

    public void setZenleroListener(Handler.Callback callback) {
        if (instance.context == null) {
            try {
                throw new NullPointerException("[INIT] ZenleroSDK init First!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            instance.callback = callback;
        }
    }

    public void zenleroStart() {
        // Needs a context plus a non-empty id and key from an earlier init. init runs again only
        // if no earlier call completed.
        if (instance.context != null && !TextUtils.isEmpty(instance.appId) && !TextUtils.isEmpty(instance.appKey)) {
            if (instance.initialized || this.init(instance.context, instance.appId, instance.appKey)) {
                ActivityChecker.checkActivities(instance.context);
                // loading blocks a second request until the adapter reports a start or an end.
                if (!this.loading) {
                    this.loading = true;
                    instance.adController.loadAd(new AdCallbackAdapter(this), false);
                }
            }

        } else {
            try {
                throw new NullPointerException("[INIT] ZenleroSDK init First!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Static bridge that lets Unity C# code drive ZenleroSDK and receive its ad results. Each call is
 * forwarded unchanged, except init, which also registers a listener that sends every ad result to
 * a Unity GameObject as the result's enum name.
 */
package com.zenlero.sdk.unity;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.zenlero.sdk.ZenleroResult;
import com.zenlero.sdk.ZenleroSDK;
import com.zenlero.sdk.onZenleroListener;

public class ZenleroUnitySDK {

    /**
     * Unity delivers UnitySendMessage calls only if the scene holds a GameObject with exactly this
     * name.
     */
    private static final String EVENT_MANAGER = "ZenleroEventManager";

    /**
     * 刷新广告状态
     *
     * @param context 上下文
     */
    public static void checkAdStatus(Context context) {
        ZenleroSDK.checkAdStatus(context);
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     * @param gameId   game id
     * @param appName  app name
     */
    public static void init(Context context, String gameId, String appName) {
        // Passes null for categories.
        init(context, gameId, appName, null);
    }

    /**
     * categories may be null, as the three-argument overload passes.
     */
    public static void init(Context context, String gameId, String appName, String[] categories) {
        ZenleroSDK.init(context, gameId, appName, categories);
        // 将广告回调结果转发给Unity
        ZenleroSDK.setZenleroListener(new onZenleroListener() {
            @Override
            public void adcallbackmessage(ZenleroResult result) {
                try {
                    // The Unity-side method name must match this string character for character.
                    UnityPlayer.UnitySendMessage(EVENT_MANAGER, "adcallbackmessgae", result.name());
                } catch (Exception e) {
                    // Failures are printed and swallowed, so they never propagate back into the
                    // SDK callback.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 设置是否开启测试环境
     */
    public static void setDevType(boolean type) {
        ZenleroSDK.setDevType(type);
    }

    /**
     * 启动Viscuit
     */
    public static void zenleroStart() {
        ZenleroSDK.zenleroStart();
    }

    /**
     * 页面不显示状态
     */
    public static void onPause(Context context) {
        // Call from the host activity's pause.
        ZenleroSDK.onPause(context);
    }

    /**
     * 页面正常显示状态
     */
    public static void onResume(Context context) {
        ZenleroSDK.onResume(context);
    }
}

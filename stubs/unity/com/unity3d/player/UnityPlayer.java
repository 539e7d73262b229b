package com.unity3d.player;

/**
 * Stand-in for Unity's UnityPlayer, the host that loads the SDK in a Unity game. It only keeps what
 * the SDK sends, so that a run can read it; it is compiled with the SDK and left out of its jar.
 */
public class UnityPlayer {
    public static final java.util.List<String[]> sentMessages = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] {gameObject, method, message});
    }
}

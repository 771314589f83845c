// Stand-in for Unity's com.unity3d.player.UnityPlayer: not the real Unity engine; it keeps the
// current activity and prints each message sent to Unity as one line on System.out.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}
}

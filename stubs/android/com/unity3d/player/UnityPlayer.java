/*
 * Stand-in for Unity's Android player (an engine, not rebuilt here): the one call the SDK makes.
 * It logs the message that Unity would hand to the named game object.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
	}
}

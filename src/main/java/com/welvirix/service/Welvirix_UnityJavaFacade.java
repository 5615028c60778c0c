package com.welvirix.service;

import com.unity3d.player.UnityPlayer;

// messages from the SDK to the Unity game
public class Welvirix_UnityJavaFacade {

	// game object and method of the Unity side that receive the SDK's events
	private static final String UNITYOBJECT = "WelvirixManager";
	private static final String CLOSEDASHBOARDMETHOD = "OnCloseDashboard";

	public static void sendCloseDashboardEvent() {
		UnityPlayer.UnitySendMessage(UNITYOBJECT, CLOSEDASHBOARDMETHOD, "");
	}
}

package com.welvirix.storedInfo.localPlayer;

import android.content.Context;
import android.util.Log;

import com.welvirix.api.Welvirix_APICall;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONObject;

// the player of this device, as the server knows it
public class Welvirix_LocalPlayer {

	// tag of the player's data in the SDK's shared preferences
	public static final String gpcLOCALPLAYERTAG = "LOCALPLAYER";

	private JSONObject playerData = null;

	// asks the server for the player's data; on failure the data stays as it was
	public void updateFromServer() {
		try {
			playerData = new JSONObject(Welvirix_APICall.send("GET", Welvirix_Constants.getServerUrl() + "/player", null));
		} catch (Exception e) {
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_LocalPlayer.class.toString(), "Failure trying to get the local player: " + e.getMessage());
			}
		}
	}

	// keeps the player's data in the SDK's shared preferences
	public void storeData() {
		if (playerData != null) {
			Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE)
					.edit().putString(gpcLOCALPLAYERTAG, playerData.toString()).commit();
		}
	}
}

/*
 * Stand-in for Google Play services (not served by the registries here): written from the SDK's
 * calls only. The outcome of a client's connection; this stand-in offers no resolutions.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	// nothing to start: there is no resolution
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + (errorCode == SUCCESS ? "SUCCESS" : "SERVICE_MISSING") + "}";
	}
}

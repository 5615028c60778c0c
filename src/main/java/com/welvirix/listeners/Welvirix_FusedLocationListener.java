/*
 * Connects a Play services location client that reports its connection and any connection failure
 * back to this object, and reads the fused last location from it on demand. init must run before
 * stop, and getLastLocation answers null until the asynchronous connect completes.
 */
package com.welvirix.listeners;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

/**
 * Welvirix_FusedLocationListener.java
 * 
 * Location listener on the Google Play services location client
 */
public class Welvirix_FusedLocationListener implements
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Stays null until init, which is why isConnected checks for null first.
	 */
	private LocationClient mLocationClient;

	public void init() {
		// Uses the service context, so Welvirix_Constants.setContext must have run beforehand.
		mLocationClient = new LocationClient(Welvirix_Constants.getServiceContext(), this, this);
		// connect returns at once and onConnected fires later, so isConnected can still be false
		// right after init.
		mLocationClient.connect();
	}

	public void stop() {
		// After disconnect, isConnected is false and getLastLocation returns null.
		mLocationClient.disconnect();
	}

	// the last location of the fused provider, or null while not connected
	public Location getLastLocation() {
		return isConnected() ? mLocationClient.getLastLocation() : null;
	}

	public boolean isConnected() {
		return mLocationClient != null && mLocationClient.isConnected();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The connection only logs; no location is cached here, as each read goes to the client.
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_FusedLocationListener.class.toString(), "Location client connected");
	}

	@Override
	public void onDisconnected() { }

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A failed connection only logs, so the client stays unconnected and getLastLocation keeps
		// returning null.
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_FusedLocationListener.class.toString(), "Location client connection failed: " + connectionResult.toString());
	}
}

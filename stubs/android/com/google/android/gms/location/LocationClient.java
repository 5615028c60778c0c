/*
 * Stand-in for Google Play services (not served by the registries here): written from the SDK's
 * calls only. The fused location hands on to the device's LocationManager: the newest last known
 * location of its enabled providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient extends GooglePlayServicesClient {

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public Location getLastLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			Location known = locationManager.getLastKnownLocation(provider);
			if (known != null && (newest == null || known.getTime() > newest.getTime())) {
				newest = known;
			}
		}
		return newest;
	}
}

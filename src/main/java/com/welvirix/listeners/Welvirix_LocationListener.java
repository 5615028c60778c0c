/*
 * Registers this listener with every provider that is enabled when init runs, seeds lastLocation
 * with the newest last known fix, and then overwrites it on each update that arrives on the main
 * looper. stop removes all of the registrations at once.
 */
package com.welvirix.listeners;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.welvirix.utils.Welvirix_Constants;

/**
 * Welvirix_LocationListener.java
 * 
 * Location listener on Android's LocationManager, for devices without Google Play services
 */
public class Welvirix_LocationListener implements LocationListener {

	/**
	 * A provider sends an update no more often than once every 60000 ms, that is one minute.
	 */
	private static final long MIN_TIME_MILLISECONDS = 60000;
	/**
	 * An update also needs a move of at least 100 m.
	 */
	private static final float MIN_DISTANCE_METERS = 100;

	private LocationManager mLocationManager;
	/**
	 * Stays null until some provider either has a last known fix or sends an update.
	 */
	private Location lastLocation = null;

	// listens to every enabled provider
	public void init() {
		mLocationManager = (LocationManager) Welvirix_Constants.getServiceContext().getSystemService(Context.LOCATION_SERVICE);
		// Only providers enabled at this moment are registered; because onProviderEnabled is
		// empty, a provider enabled later is never listened to.
		for (String provider : mLocationManager.getProviders(true)) {
			// Updates are delivered on the main looper, so onLocationChanged runs on the main
			// thread.
			mLocationManager.requestLocationUpdates(provider, MIN_TIME_MILLISECONDS, MIN_DISTANCE_METERS, this, Looper.getMainLooper());
			Location known = mLocationManager.getLastKnownLocation(provider);
			// The newest fix wins: a network fix at time 1000 and a GPS fix at time 500 leave the
			// network fix.
			if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
				lastLocation = known;
			}
		}
	}

	public void stop() {
		// Assumes init has run, because mLocationManager is set there.
		mLocationManager.removeUpdates(this);
	}

	public Location getLastLocation() {
		// Returns the latest fix of any age, with no freshness check.
		return lastLocation;
	}

	// true while a provider is enabled
	public boolean isConnected() {
		// Counts the providers that are enabled now, whether or not any of them has produced a
		// fix.
		return mLocationManager != null && !mLocationManager.getProviders(true).isEmpty();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each update replaces the stored fix, even one with an older timestamp.
		lastLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }

	@Override
	public void onProviderEnabled(String provider) { }

	@Override
	public void onProviderDisabled(String provider) { }
}

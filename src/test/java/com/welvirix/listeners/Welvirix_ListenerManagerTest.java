/*
 * Tests the listener manager against a device whose network provider is enabled with a last known
 * fix. Installing the Play services package decides which location listener init creates: the
 * fused one with it, the plain one without. Detected activities go through the intent service, and
 * the server's recorded activity events show which detections were posted.
 */
package com.welvirix.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.DetectedActivity;
import com.welvirix.StandInTestCase;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayerActivity;
import com.welvirix.utils.Welvirix_Constants;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class Welvirix_ListenerManagerTest extends StandInTestCase {

	private LocationManager locationManager;

	@Before
	public void resetListeners() {
		// The listener manager keeps its state in static fields, so each test resets them.
		Welvirix_ListenerManager.fusedLocationListener = null;
		Welvirix_ListenerManager.locationListener = null;
		// Starts every test from UNKNOWN with confidence 0.
		Welvirix_ListenerManager.currentUserActivity = new Welvirix_LocalPlayerActivity(DetectedActivity.UNKNOWN, 0);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location device = new Location(LocationManager.NETWORK_PROVIDER);
		device.setLatitude(43.26);
		device.setLongitude(-2.93);
		// A time of 1000 is later than an unset time of 0, which matters when the plain listener
		// compares fixes.
		device.setTime(1000);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, device);
	}

	private void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// An installed package with this name makes init choose the fused listener, as
		// fusedLocationWithPlayServices checks.
		shadowOf(context.getPackageManager()).installPackage(playServices);
	}

	// the device detects an activity; the IntentService handles what it is sent
	private void detect(int activityType, int confidence) throws Exception {
		ActivityRecognitionClient.detectActivity(context, new DetectedActivity(activityType, confidence));
		// Once recognition has stopped, no service is started, so started can be null.
		Intent started = shadowOf(context).getNextStartedService();
		if (started != null) {
			Robolectric.buildIntentService(Welvirix_ActivityRecognitionIntentService.class, started).handleIntent();
		}
		// Idles so that any post started by the handler finishes before the next detection.
		idle();
	}

	@Test
	public void newKnownActivitiesArePostedWhileServiceActive() throws Exception {
		installPlayServices();
		Welvirix_ListenerManager.init();
		idle();
		// The first STILL, at 80, is posted.
		detect(DetectedActivity.STILL, 80);
		// A second STILL is not a new activity, so nothing is posted.
		detect(DetectedActivity.STILL, 95);
		// UNKNOWN is not posted.
		detect(DetectedActivity.UNKNOWN, 60);
		Welvirix_Constants.setServiceActive(false);
		// Nothing is posted while the service is inactive, even for a new activity.
		detect(DetectedActivity.ON_FOOT, 70);
		Welvirix_Constants.setServiceActive(true);
		// ON_BICYCLE is new and the service is active again, so it becomes the second event.
		detect(DetectedActivity.ON_BICYCLE, 75);
		Welvirix_ListenerManager.stop();
		// After stop nothing more is posted, which leaves 2 events.
		detect(DetectedActivity.IN_VEHICLE, 90);

		assertEquals(2, server.activityEvents().size());
		Map<String, String> first = server.activityEvents().get(0);
		assertEquals("still", first.get("activity"));
		// The confidence is 80, from the first STILL, so the later STILL at 95 did not replace the
		// posted event.
		assertEquals("80", first.get("confidence"));
		assertEquals("on_bicycle", server.activityEvents().get(1).get("activity"));
	}

	@Test
	public void fusedLocationWithPlayServices() {
		installPlayServices();
		Welvirix_ListenerManager.init();
		// With Play services present, no plain listener is created.
		assertNull(Welvirix_ListenerManager.locationListener);
		// The fused client connects asynchronously, so the main looper is idled before the
		// location is read.
		idle();
		assertTrue(Welvirix_ListenerManager.isLocationServiceEnabled());
		// The fused location returns the network fix set up in resetListeners.
		assertEquals(43.26, Welvirix_ListenerManager.getLastKnownLocation().getLatitude(), 0);
		Welvirix_ListenerManager.stop();
		// After stop the fused client is disconnected and no location is returned.
		assertNull(Welvirix_ListenerManager.getLastKnownLocation());
	}

	@Test
	public void plainLocationWithoutPlayServices() {
		// Without the package, init falls back to the plain LocationManager listener.
		Welvirix_ListenerManager.init();
		assertNull(Welvirix_ListenerManager.fusedLocationListener);
		assertTrue(Welvirix_ListenerManager.isLocationServiceEnabled());
		// The plain listener starts from the network provider's last known fix.
		assertEquals(-2.93, Welvirix_ListenerManager.getLastKnownLocation().getLongitude(), 0);
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(40.42);
		// This fix has no time set (0, older than 1000), yet it still replaces the stored one,
		// because onLocationChanged overwrites without comparing.
		shadowOf(locationManager).simulateLocation(moved);
		// Updates arrive through the main looper, so it is idled before the check.
		idle();
		assertEquals(40.42, Welvirix_ListenerManager.getLastKnownLocation().getLatitude(), 0);
		Welvirix_ListenerManager.stop();
		// stop removes the listener from every provider.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void activityNames() {
		assertEquals("in_vehicle", Welvirix_ListenerManager.getActivityNameFromType(DetectedActivity.IN_VEHICLE));
		assertEquals("tilting", Welvirix_ListenerManager.getActivityNameFromType(DetectedActivity.TILTING));
		// 99 is not a known activity type, so its name falls back to "unknown".
		assertEquals("unknown", Welvirix_ListenerManager.getActivityNameFromType(99));
	}
}

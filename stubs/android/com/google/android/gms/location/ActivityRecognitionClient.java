/*
 * Stand-in for Google Play services (not served by the registries here): written from the SDK's
 * calls only. The recognition itself is the device's: detectActivity stands for a detection and
 * sends its result to every PendingIntent that a connected client requested updates for.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionClient extends GooglePlayServicesClient {

	private static final List<PendingIntent> requestedUpdates = new ArrayList<PendingIntent>();

	public ActivityRecognitionClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
		if (!isConnected()) {
			throw new IllegalStateException("Not connected");
		}
		requestedUpdates.remove(callbackIntent);
		requestedUpdates.add(callbackIntent);
	}

	public void removeActivityUpdates(PendingIntent callbackIntent) {
		requestedUpdates.remove(callbackIntent);
	}

	// a detection of the device: its result goes to every requested PendingIntent
	public static void detectActivity(Context context, DetectedActivity activity) throws PendingIntent.CanceledException {
		Intent result = new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, new ActivityRecognitionResult(activity));
		for (PendingIntent callbackIntent : new ArrayList<PendingIntent>(requestedUpdates)) {
			callbackIntent.send(context, 0, result);
		}
	}
}

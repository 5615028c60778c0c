/*
 * Stand-in for Google Play services (not served by the registries here): written from the SDK's
 * calls only. A detection result, which travels as an extra of the Intent that Play services sends.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

public class ActivityRecognitionResult implements Serializable {

	static final String EXTRA_ACTIVITY_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

	private final DetectedActivity mostProbableActivity;

	public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
		this.mostProbableActivity = mostProbableActivity;
	}

	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT);
	}

	public static ActivityRecognitionResult extractResult(Intent intent) {
		return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT) : null;
	}

	public DetectedActivity getMostProbableActivity() {
		return mostProbableActivity;
	}
}

package com.welvirix.listeners;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayerActivity;
import com.welvirix.utils.Welvirix_Constants;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Welvirix_ActivityRecognitionIntentService.java
 * 
 * Listener called any time there is a new status for the user activity. If the activity just changed it posts an API call to record
 * the change
 * 
 *
 */
public class Welvirix_ActivityRecognitionIntentService extends IntentService {

	/**
	 * Constructor
	 */
	public Welvirix_ActivityRecognitionIntentService() {
		// IntentService uses this name only for its worker thread.
		super("");
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_ActivityRecognitionIntentService.class.toString(), "Activity recognition service initialized");
	}


	/*
	 * Called when there is a new user activity update 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String activityName;
		int confidence;
		int activityType;
		//get the new user activity and call the API update function to store it (if there is no change or unknown activity nothing is posted)
		if (ActivityRecognitionResult.hasResult(intent)) {
	         // Get the update
	         ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
	         // Get the most probable activity
	         DetectedActivity mostProbableActivity = result.getMostProbableActivity();
	         confidence = mostProbableActivity.getConfidence();
	         activityType = mostProbableActivity.getType();
	         
	         // The name lookup is done only when debug logging is on.
	         if(Welvirix_Constants.isDEBUG()){
	        	 activityName = Welvirix_ListenerManager.getActivityNameFromType(activityType);
	        	 Log.d(Welvirix_ActivityRecognitionIntentService.class.toString(), "Activity update: [" + activityName + "] " + confidence + "%");
	         }
	         
	         // An update is posted only when the activity differs from the stored one and the
	         // service is active. Repeated or UNKNOWN readings are dropped.
	         if(newUserActivityDetected(activityType) && Welvirix_Constants.isServiceActive()){
	        	 Welvirix_ListenerManager.onUserActivityChanged(activityType, confidence);
	        	 if(Welvirix_Constants.isDEBUG()) {
	        		 activityName = Welvirix_ListenerManager.getActivityNameFromType(activityType);
	        		 Log.d(Welvirix_ActivityRecognitionIntentService.class.toString(), "New activity detected: [" + activityName + "] " + confidence + "%");
	        	 }
	         }
			
	     } else {
	         // Report that there's no activity update available
	    	 if(Welvirix_Constants.isDEBUG())
	    		 Log.d(Welvirix_ActivityRecognitionIntentService.class.toString(), "Error: No activity intent update.");
	     }
	}
	
	/**
	 * currentUserActivity starts as UNKNOWN, so the first known activity counts as a change. A
	 * null stored activity reports no change, and UNKNOWN never replaces the stored one.
	 */
	private boolean newUserActivityDetected(int activityType){
		Welvirix_LocalPlayerActivity currentUserActivity = Welvirix_ListenerManager.currentUserActivity;
		return currentUserActivity != null && activityType != currentUserActivity.getCurrentActivity() && activityType != DetectedActivity.UNKNOWN;
	}
}

package com.welvirix.listeners;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.ActivityRecognitionClient;

/**
 * Welvirix_UserActivityListener.java
 * 
 * Activity recognition listener for a Welvirix service (Only available for FusedLocationListener)
 * 
 *
 */
public class Welvirix_UserActivityListener implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    // Smallest detection interval in seconds
    private static final int DETECTION_INTERVAL_SECONDS = 60;
    /**
     * 1000 * 60 = 60000 ms, passed to requestActivityUpdates once connected.
     */
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Milliseconds to wait for a new update
    private static final int DETECTION_INTERVAL_MILLISECONDS = MILLISECONDS_PER_SECOND * DETECTION_INTERVAL_SECONDS;

    // Request code for the connection failure resolution
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    // Instance of a detection client
    private ActivityRecognitionClient mActivityRecognitionClient;
    // An intent used to start a service on an activity detection update
    private PendingIntent mActivityRecognitionPendingIntent;

    /**
     * Initialize the listener
     */
    public void init() {
        
    	// A service context must be set before init. Request code 0 with FLAG_UPDATE_CURRENT
    	// reuses the same PendingIntent on a later init, so stop() removes updates for that
    	// intent.
    	Context currentContext = Welvirix_Constants.getServiceContext();
    	//Create a new activity recognition client
        mActivityRecognitionClient = new ActivityRecognitionClient(currentContext, this, this);
        //Create an intent for the activity recognition result
        Intent intent = new Intent(currentContext, Welvirix_ActivityRecognitionIntentService.class);
        //Get a PendingIntent to start the corresponding service
        mActivityRecognitionPendingIntent = PendingIntent.getService(currentContext, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Start the listener
        mActivityRecognitionClient.connect();
        
        if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_UserActivityListener.class.toString(), "Activity listener initialized");
    }
    
    /**
     * Stop the listener
     */
    public void stop() {
    	// If the client is connected
        if (mActivityRecognitionClient.isConnected()) {
        	// Remove the listener
            mActivityRecognitionClient.removeActivityUpdates(mActivityRecognitionPendingIntent);
        }
        // After disconnect() is called, the client is considered "dead".
        mActivityRecognitionClient.disconnect();
        
        // After disconnect() this client cannot be reused. A later init() builds a new one.
        if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_UserActivityListener.class.toString(), "Activity recognition listener stopped");
    }

    /**
     * When connection fails start the resolution that gives the user the possibility to try to fix it
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    	if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_UserActivityListener.class.toString(), "Activity listener connection failed: " + connectionResult.toString());
    	// Google Play services can resolve some errors it detects.
       if (connectionResult.hasResolution()) {
           // The resolution needs a foreground Activity. Its result returns to that Activity with
           // request code 9000. Without a resolution the client simply stays unconnected.
           try {
               // Start an Activity that tries to resolve the error
               connectionResult.startResolutionForResult(
            		   Welvirix_Constants.getCurrentActivity(),
                       CONNECTION_FAILURE_RESOLUTION_REQUEST);
            /*
             * Thrown if Google Play services canceled the original
             * PendingIntent
             */
            } catch (IntentSender.SendIntentException e) {
               // Log the error
               if(Welvirix_Constants.isDEBUG()) {
            	   e.printStackTrace();
               }
            }
        }
    }

    /**
     * connect() in init is asynchronous, so updates can only be requested here, after the
     * connection is up.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
    	//when the connection is established set an update request for the detection interval
    	mActivityRecognitionClient.requestActivityUpdates(
            DETECTION_INTERVAL_MILLISECONDS,
            mActivityRecognitionPendingIntent);
    }

    /**
     * No reconnect is attempted. Updates stop until init() is called again.
     */
    @Override
    public void onDisconnected() { }
}

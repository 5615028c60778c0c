package com.welvirix.listeners;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.api.post.event.Welvirix_PostUserActivityEventCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayerActivity;
import com.welvirix.utils.Welvirix_Constants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.DetectedActivity;

/**
 * Welvirix_ListenerManager.java
 * 
 * Manager of all types of listeners. The available listeners a Welvirix service uses will depend on
 * the user device. If the device has the Google Play services installed it will prefer the
 * FusedLocationListener over LocationListener. It also controls the
 * activity recognition listener (only available in the Fused one)
 * 
 *
 */
public final class Welvirix_ListenerManager {

	//FusedLocationListener
	static Welvirix_FusedLocationListener fusedLocationListener = null;
	//LocationListener
	static Welvirix_LocationListener locationListener = null;
	//Activity recognition listener (FusedLocationListener)
	static Welvirix_UserActivityListener actListener = null;
	//Current user activity
	public static Welvirix_LocalPlayerActivity currentUserActivity = 
			new Welvirix_LocalPlayerActivity(DetectedActivity.UNKNOWN, 0);
	
	/**
	 * Initialize listeners
	 */
	public static void init() {
		// Exactly one set is created: the fused listener plus the activity listener, or the plain
		// location listener alone.
		if (isGooglePlayServicesAvailable()) {
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ListenerManager.class.toString(), "Google Play services is available.");
			
	        fusedLocationListener = new Welvirix_FusedLocationListener();
	        fusedLocationListener.init();
	        
	        actListener = new Welvirix_UserActivityListener();
	        actListener.init();
	        
	    } else {
	    	if(Welvirix_Constants.isDEBUG())
	    		Log.d(Welvirix_ListenerManager.class.toString(), "Google Play services is not available.");
	    	
	    	locationListener = new Welvirix_LocationListener();
			locationListener.init();
	    }
	}
	
	/**
	 * Stop listeners
	 */
	public static void stop() {
		// actListener is created only together with fusedLocationListener, so it is non-null here.
		if(fusedLocationListener != null) {
			fusedLocationListener.stop();
			actListener.stop();
		}
		else if(locationListener != null)
			locationListener.stop();
	}
	
	/**
	 * Get last known location
	 * 
	 * @return The last known location
	 */
	public static Location getLastKnownLocation() {
		Location location = null;
		
		if(fusedLocationListener != null)
			location = fusedLocationListener.getLastLocation();
		else if(locationListener != null)
			location = locationListener.getLastLocation();
		
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_ListenerManager.class.toString(), 
				"Asked for last known location: " + 
				(location != null ? 
					"[" + location.getLatitude() + "," + location.getLongitude()+"]" :
						"null"));
		
		return location;
	}
	
	/**
	 * Check whether the location services are enabled on the device
	 * 
	 * @return true if the active location listener is connected, false otherwise
	 */
	public static boolean isLocationServiceEnabled(){
		boolean locationServicesEnabled = false;
		// Availability is checked again, not taken from init. If it differs from what init saw,
		// the matching listener is null and the result is false.
		if (isGooglePlayServicesAvailable()) {
			if(fusedLocationListener != null)
				locationServicesEnabled = fusedLocationListener.isConnected();
		}
	    else if(locationListener != null)
	    	locationServicesEnabled = locationListener.isConnected();
		
	    return locationServicesEnabled;
	}
	
	/**
	 * Check whether Google Play services is available in the user's device
	 * 
	 * @return true if Google Play services is available
	 */
	private static boolean isGooglePlayServicesAvailable() {
		//get the current context
		Context gpcContext = Welvirix_Constants.getServiceContext();
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(gpcContext);
		return resultCode == ConnectionResult.SUCCESS;
    }
	
	/**
	 * Launch new activity api call if there is a change in the user activity
	 * 
	 * @param newActivity
	 * @param confidence
	 */
	public static void onUserActivityChanged(int newActivity, int confidence){
		//set the current user activity
		currentUserActivity = new Welvirix_LocalPlayerActivity(newActivity, confidence);
		// onHandleIntent runs on a worker thread, and an AsyncTask must be created and executed on
		// the main thread. Posting to the main looper ensures both.
		final Looper looper = Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        //launch the new user activity api call in the next available mainlooper handler cycle    
        handler.post(new Runnable() {

            @Override
            public void run() {
              
            	AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>(){
            		@Override
            		protected Void doInBackground(Void... unused) {
            			//api call to post a new activity update for the user
            			Welvirix_PostUserActivityEventCall gpcPostUserActivityRest = new Welvirix_PostUserActivityEventCall();
            			try {
            				// Failures are only logged. The update is not retried or saved for
            				// recovery.
            				gpcPostUserActivityRest.runCall();
            			} catch (Welvirix_BadRequestException e) {
            				if(Welvirix_Constants.isDEBUG())
            					Log.d(Welvirix_ListenerManager.class.toString(), "Failure trying to post a user activity: " + e.getMessage());
            			} catch (Welvirix_ResponseFormatingErrorException e) {
            				if(Welvirix_Constants.isDEBUG())
            					Log.d(Welvirix_ListenerManager.class.toString(), "Failure trying to post a user activity: " + e.getMessage());
            			} catch (Welvirix_HostNotReachableException e) {
            				if(Welvirix_Constants.isDEBUG())
            					Log.d(Welvirix_ListenerManager.class.toString(), "Failure trying to post a user activity: " + e.getMessage());
            			}

            			return null; 
            		}
            	};

            	task.execute();
              
            }
        });
	}
	
	/**
	 * Any type not listed here maps to "unknown", the same as DetectedActivity.UNKNOWN.
	 */
	public static String getActivityNameFromType(int activityType) {
	    switch(activityType) {
	        case DetectedActivity.IN_VEHICLE:
	            return "in_vehicle";
	        case DetectedActivity.ON_BICYCLE:
	            return "on_bicycle";
	        case DetectedActivity.ON_FOOT:
	            return "on_foot";
	        case DetectedActivity.STILL:
	            return "still";
	        case DetectedActivity.UNKNOWN:
	            return "unknown";
	        case DetectedActivity.TILTING:
	            return "tilting";
	    }
	    return "unknown";
	}
}

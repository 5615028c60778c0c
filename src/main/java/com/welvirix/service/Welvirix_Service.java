package com.welvirix.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.utils.Welvirix_Constants;

// start and stop of the SDK, called by the game
public class Welvirix_Service {

	/**
	 * Starts the SDK. Without the client id, consumer key and consumer secret (given here, or in the
	 * properties file that the game ships) the SDK stays inactive.
	 *
	 * @param configValues client id, consumer key and consumer secret, or none to read the properties file
	 * @return false when the configuration is missing
	 */
	public static boolean start(Context context, Welvirix_Constants.RunningSource rs, String... configValues) {
		Welvirix_Constants.setContext(context);
		try {
			if (!Welvirix_Constants.checkConfigValues(configValues)) {
				if(Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_Service.class.toString(), "Missing configuration values: the service stays inactive");
				return false;
			}
		} catch (Welvirix_ConfigurationErrorException e) {
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_Service.class.toString(), "Configuration error: " + e.getMessage());
			return false;
		}
		// the server calls run off the main thread
		new AsyncTask<Welvirix_Constants.RunningSource, Void, Void>() {
			@Override
			protected Void doInBackground(Welvirix_Constants.RunningSource... source) {
				Welvirix_Constants.init(source[0]);
				Welvirix_RecoverySystem.init();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Welvirix_ListenerManager.init();
				Welvirix_Constants.setLocationServiceActive(true);
				Welvirix_Constants.setServiceActive(true);
			}
		}.execute(rs);
		return true;
	}

	public static void stop() {
		Welvirix_ListenerManager.stop();
		Welvirix_Constants.shutDown();
		Welvirix_Constants.setLocationServiceActive(false);
		Welvirix_Constants.setServiceActive(false);
	}
}

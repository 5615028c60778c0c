/*
 * Stand-in for Google Play services (not served by the registries here): written from the SDK's
 * calls only. Play services are available when the device has their package installed.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

	private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}

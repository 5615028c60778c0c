/*
 * Reports the device's model name as Android's Build.MODEL gives it.
 */
package com.welvirix.infoManagement;

import android.os.Build;

public class Welvirix_InfoTracker {

	public static String getDeviceModel() {
		return Build.MODEL;
	}
}

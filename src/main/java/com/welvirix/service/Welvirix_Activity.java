package com.welvirix.service;

import android.app.Activity;

import com.welvirix.utils.Welvirix_Constants;

// base of the SDK's screens: keeps the resumed screen as the current activity
public class Welvirix_Activity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		Welvirix_Constants.setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		if (Welvirix_Constants.getCurrentActivity() == this) {
			Welvirix_Constants.setCurrentActivity(null);
		}
		super.onPause();
	}
}

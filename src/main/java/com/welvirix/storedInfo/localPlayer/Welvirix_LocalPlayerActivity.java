/*
 * Value pair of an activity code and its confidence, set once by the constructor and read through
 * two getters.
 */
package com.welvirix.storedInfo.localPlayer;

public class Welvirix_LocalPlayerActivity {
	
	int activity;
	int confidence;
	
	public Welvirix_LocalPlayerActivity(int act, int conf){
		this.activity=act;
		this.confidence=conf;
	}
	
	public int getCurrentActivity() {
		return activity;
	}
	
	public int getActivityConfidence() {
		return confidence;
	}
	
}

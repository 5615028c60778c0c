/*
 * Sends the activity that the listener manager last recorded to the server's activity event path
 * as a form body, through the shared signed send.
 */
package com.welvirix.api.post.event;

import com.welvirix.api.Welvirix_APICall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayerActivity;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

// posts the user's current activity as an event
public class Welvirix_PostUserActivityEventCall extends Welvirix_APICall {

	public String runCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException, Welvirix_HostNotReachableException {
		// The activity is read from the listener manager's shared field at call time, so the
		// caller must have stored the detection there before running this call.
		Welvirix_LocalPlayerActivity activity = Welvirix_ListenerManager.currentUserActivity;
		HashMap<String, String> event = new HashMap<String, String>();
		event.put("activity", Welvirix_ListenerManager.getActivityNameFromType(activity.getCurrentActivity()));
		// The confidence is sent as a decimal string, for example 80 becomes "confidence=80"; the
		// pair order in the body follows the HashMap.
		event.put("confidence", String.valueOf(activity.getActivityConfidence()));
		return send("POST", Welvirix_Constants.getServerUrl() + "/events/activity", formBody(event));
	}
}

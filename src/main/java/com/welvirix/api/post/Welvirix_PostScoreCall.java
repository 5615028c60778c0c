package com.welvirix.api.post;

import com.welvirix.api.Welvirix_APICall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_JSONUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

// posts a score to a leaderboard
public class Welvirix_PostScoreCall extends Welvirix_APICall {

	// name of the tracked data in the posted body
	private static final String TRACKEDDATAPARAM = "trackedData";

	private String url;
	private String trackedInfo;
	private HashMap<String, String> parameters;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTrackedInfo(String trackedInfo) {
		this.trackedInfo = trackedInfo;
	}

	public void setParameters(HashMap<String, String> parameters) {
		this.parameters = parameters;
	}

	/**
	 * Posts a saved call again: its parameters and tracked data to its URL. When the server cannot be
	 * reached the call is saved again for the next start.
	 */
	public String recoverCall() throws Welvirix_BadRequestException, Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		HashMap<String, String> body = new HashMap<String, String>(parameters);
		body.put(TRACKEDDATAPARAM, trackedInfo);
		try {
			return send("POST", url, formBody(body));
		} catch (Welvirix_HostNotReachableException e) {
			String callID = Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE.getIdDescription();
			HashMap<String, String> call = new HashMap<String, String>();
			call.put(Welvirix_RecoverySystem.gpcCALLID, callID);
			call.put(Welvirix_RecoverySystem.gpcPOSTURL, url);
			call.put(Welvirix_RecoverySystem.gpcPOSTJSONTRACKEDTAG, trackedInfo);
			try {
				call.put(Welvirix_RecoverySystem.gpcAPICALLPARAMS, Welvirix_JSONUtils.toJSON(parameters, new JSONStringer()).toString());
			} catch (JSONException je) {
				throw new Welvirix_ResponseFormatingErrorException("Error with post score parameters: " + je.getMessage(), je.getStackTrace());
			}
			Welvirix_RecoverySystem.saveErroneusCall(callID, call);
			throw e;
		}
	}
}

package com.welvirix.infoManagement.recoverySystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_JSONUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Welvirix_RecoverySystem.java
 * 
 * The recovery system saves all calls that failed in SharedPreferences so they can be recovered next time the App is opened
 * or the Welvirix service is started.
 * 
 *
 */
public final class Welvirix_RecoverySystem {

	//ID to access the shared preferences file in which the recovery system saves the failing calls
	public final static String gpcRecoveryFileId = "Welvirix_RecoveryFile";
	//empty recovery file (there are no calls to recover)
	public final static String gpcRecoveryFileNotExist = "";
	
	//tags to identify the fields of a call so it can be recovered
	public final static String gpcCALLID = "CALL_ID";
	public final static String gpcAPICALLNAME = "APICALLNAME";
	public final static String gpcAPICALLPARAMS = "APICALLPARAMS";
	public final static String gpcPOSTJSONTRACKEDTAG = "JSON_TRACKED_DATA";
	public final static String gpcPOSTURL = "URL";
	public final static String gpcPOSTJSONDATATAG = "JSON_DATA";
	
	/**
	 * Keys are built as callID::timestamp at millisecond precision. Two saves of the same call ID
	 * in the same millisecond give the same key, and the later one overwrites the earlier.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	/**
	 * Loads all the calls that were saved during a previous service run. 
	 */
	public static void init() {
		
		//get the shared preferences file
		Context gpcContext = Welvirix_Constants.getServiceContext();
		// saveErroneusCall uses the same preferences name and mode. Both must match, or saved
		// calls are never found here.
		SharedPreferences prefs = gpcContext.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);

		String gpcCallsToRecover = prefs.getString(gpcRecoveryFileId, "");
		
		//clean the recovery file before recovering the saved calls
		SharedPreferences.Editor editor = prefs.edit();
		// The file is cleared before the replay. An entry that cannot be replayed is dropped,
		// and anything saved during the replay starts a new file.
		editor.putString(gpcRecoveryFileId, "");
		editor.commit();
		
		//if the recovery file is not empty iterate over all call in the file and recover them one by one
		if(gpcCallsToRecover.compareTo(gpcRecoveryFileNotExist)!=0) {
			// A malformed entry is skipped and the entries after it are still replayed.
			try {
				JSONObject gpcRecoveryFileJSON = new JSONObject(gpcCallsToRecover);
				Iterator<?> keys = gpcRecoveryFileJSON.keys();
				
				while(keys.hasNext() )
				{
				    // Only the value decides which call is rebuilt. The callID::timestamp key is
				    // used just for logging.
				    String key = (String)keys.next();
				    String value = gpcRecoveryFileJSON.getString(key);
				    if(Welvirix_Constants.isDEBUG())
				    	Log.d(Welvirix_RecoverySystem.class.toString(), "Recovering call --> " + key + " :: " + value);
				    try {
				    	recoverCall(key, value);
				    } catch (Welvirix_ResponseFormatingErrorException e) {
				    	if(Welvirix_Constants.isDEBUG())
				    		Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover call " + key + ": " + e.getMessage());
				    }
				 }
				
			} catch (JSONException e) {
				if(Welvirix_Constants.isDEBUG())
				    Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to init the recovery system: " + e.getMessage());
			}
		}
		else if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_RecoverySystem.class.toString(), "There is not call to recover");
	}
	
	
	/**
	 * Runs a given call (it gets called from init() method in order to recover all calls that were saved
	 * in the previous run).
	 * 
	 * 
	 * @param keyFormat callID::date key of the saved call
	 * @param gpcCallParams JSON format call info
	 * 
	 * @throws Welvirix_ResponseFormatingErrorException If there is any error formating the call for the API
	 */
	private static void recoverCall(String keyFormat, String gpcCallParams) throws Welvirix_ResponseFormatingErrorException
	{
		// Each value is the serialized map given to saveErroneusCall. That map must hold CALL_ID,
		// URL, JSON_TRACKED_DATA and APICALLPARAMS, or getString throws and the entry becomes a
		// formatting error.
		try {
			//call JSON format: {CALL_ID:callID, URL:url, JSON_TRACKED_DATA:trackedData, APICALLPARAMS:{parameter1:value1, ...}, ...}
			JSONObject gpcRecoverCall = new JSONObject(gpcCallParams);
			//get the call ID
			String gpcerrorCallID = gpcRecoverCall.getString(gpcCALLID);
			
			//get different possible call fields
			String gpcRecoveryCallUrl = gpcRecoverCall.getString(gpcPOSTURL);
			String gpcPostJsonTrackedData = gpcRecoverCall.getString(gpcPOSTJSONTRACKEDTAG);
			String gpcAPICallParameters = gpcRecoverCall.getString(gpcAPICALLPARAMS);
			
			//parse call parameters
			HashMap<String, String> gpcAPICALLPARAMSHashMap = new HashMap<String, String>();
			
			// APICALLPARAMS is stored as a string holding JSON, so it is parsed a second time.
			// Values are read with getString, so every parameter comes back as a string.
			JSONObject gpcCallValues = new JSONObject(gpcAPICallParameters);
			Iterator<?> keys = gpcCallValues.keys();
			
			while(keys.hasNext() )
		    {
		    	String nextKey = (String)keys.next();
		    	gpcAPICALLPARAMSHashMap.put(nextKey, gpcCallValues.getString(nextKey));
		    }
			
			//call the function to recover the corresponding call
			Welvirix_APICallsIdentifier.APICalls gpcCallAPI = Welvirix_Constants.getAPICallFromString(gpcerrorCallID);
			if(gpcCallAPI == null)
				throw new JSONException("Unknown call ID: " + gpcerrorCallID);
			switch(gpcCallAPI)
			{
				case GPCPOSTSCORE:
					Welvirix_PostScoreCall gpcPostScoreCallRecover = new Welvirix_PostScoreCall();
					gpcPostScoreCallRecover.setUrl(gpcRecoveryCallUrl);
					gpcPostScoreCallRecover.setTrackedInfo(gpcPostJsonTrackedData);
					gpcPostScoreCallRecover.setParameters(gpcAPICALLPARAMSHashMap);
					
					// A failed replay is only logged. This class does not put the entry back in
					// the file.
					try {
						gpcPostScoreCallRecover.recoverCall();
					} catch (Exception e) {
						if(Welvirix_Constants.isDEBUG())
							Log.d(Welvirix_RecoverySystem.class.toString(), "Failure trying to recover a post score: " + e.getMessage());
					}
					break;
					
				// Known call IDs without a case here are skipped but still reach the "Call recovered" log below.
				default:
					if(Welvirix_Constants.isDEBUG())
						Log.d(Welvirix_RecoverySystem.class.toString(), "Trying to recover an unknown call: " + gpcerrorCallID);
					break;
			}
			
		} catch (JSONException e) {
			// This is rethrown as a formatting error, which init catches and which skips this entry.
			throw new Welvirix_ResponseFormatingErrorException("Response formating error: " + e.getMessage(), e.getStackTrace());
		}
		
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_RecoverySystem.class.toString(), "Call recovered --> " + keyFormat);
	}
	
	/**
	 * Saves a failing call to the SharedPreferences
	 * 
	 * 
	 * @param callID The ID of the function that failed
	 * @param gpcCallParams The corresponding parameters that will allow us to recover it later
	 * 
	 * @throws Welvirix_ResponseFormatingErrorException If there is any error formating the call for the API
	 */
	public static void saveErroneusCall(String callID, HashMap<String, String> gpcCallParams) throws Welvirix_ResponseFormatingErrorException
	{
		Context gpcContext = Welvirix_Constants.getServiceContext();
		// Without a service context nothing is saved and no error is raised.
		if(gpcContext != null)
		{
			SharedPreferences prefs = gpcContext.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
			
			String gpcFileRecovery = prefs.getString(gpcRecoveryFileId, "");
			JSONObject gpcRecoveryFileJSON = null;
			
			try {
				// An empty or unparsable file starts a new object. Any entries in an unparsable
				// file are discarded on the next write.
				gpcRecoveryFileJSON = new JSONObject(gpcFileRecovery);
			} catch (JSONException e) {
				//file does not exist or cannot be parsed
				gpcRecoveryFileJSON = new JSONObject();
			}
			
			Calendar c = Calendar.getInstance();
			String gpcErrorCallDate = df.format(c.getTime());
			
			String keyFormat = callID + "::" + gpcErrorCallDate;
			
			JSONStringer gpcCallParamsJSONValues = new JSONStringer();
			try {
				Welvirix_JSONUtils.toJSON(gpcCallParams, gpcCallParamsJSONValues);
			} catch (JSONException e1) {
				throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e1.getMessage(), e1.getStackTrace());
			}
			
			try {
				// The call is stored as a JSON string, not a nested object. recoverCall parses it
				// again.
				gpcRecoveryFileJSON.put(keyFormat, gpcCallParamsJSONValues.toString());
			} catch (JSONException e) {
				throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), e.getStackTrace());
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(gpcRecoveryFileId, gpcRecoveryFileJSON.toString());
			// commit() writes synchronously. Its boolean result is not checked.
			editor.commit();
			
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_RecoverySystem.class.toString(), "Erroneus call saved --> " + gpcRecoveryFileJSON.toString());
		}
	}
	
}

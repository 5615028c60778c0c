/*
 * Keeps process-wide static state for the SDK: credentials, the chosen server URL, the Android
 * context and current activity, service flags, the running source, the local player and a counter
 * of pending calls. Callers write values through static setters and read them from anywhere, so
 * each value is simply the last one written. init must run before getLocalPlayer returns a player,
 * and shutDown asks that player to store its data. Welvirix_View increments the call counter when
 * a dashboard closes under Unity, and the erase and clean methods bring it back down.
 */
package com.welvirix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.Welvirix_PropertiesManager;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;

// this class is to declare global parameters
public class Welvirix_Constants {

	public static final String GPCSHAREDPREFS = "WelvirixSharedPreferences";

	// value of a configuration parameter that has not been set
	private static final String NOTINITVALUE = "";

	// global variables
	private static boolean DEBUG=false;

	private static boolean DEBUGSERVER=false;
	private static String PROSERVERURL="http://api.leaderboard.example";
	private static String DEBUGSERVERURL="http://192.168.1.135:8080";

	public static final String NULLSTRING="null";
	public static final String SDK_VERSION="Android_1.01.03";
	private static String nonNativeClientVersion="";
	public static final String SYSTEM_OS="ANDROID";
	
	private static Context serviceContext=null;
	
	private static Activity currentActivity=null;

	private static String clientId;
	private static String consumerKey;
	private static String consumerSecret;
	
	/**
	 * Chosen once during class initialization; the fields it reads are declared above it and
	 * already hold their values, and since DEBUGSERVER has no setter, getServerUrl always returns
	 * this same URL.
	 */
	private static String SERVERURL=Welvirix_Constants.DEBUGSERVER?Welvirix_Constants.DEBUGSERVERURL:Welvirix_Constants.PROSERVERURL;
	
	// true if all service are running
	private static boolean SERVICEACTIVE=false;
	// true if location service is active
	private static boolean LOCATIONSERVICEACTIVE=false;
	
	public static String clientIdTag="clientId";
	public static String consumerKeyTag="consumerKey";
	public static String consumerSecretTag="consumerSecret";
	
	private static String propertiesFilename="geosophicsdk.properties";
	public static String propertiesPath=Welvirix_Constants.propertiesFilename;
	
	public static RunningSource runningSource;
	public static enum RunningSource {NATIVE, UNITY};
	
	public static Welvirix_LocalPlayer localPlayer;
	
	/**
	 * Replaces any previous local player with a fresh one that immediately asks the server for its
	 * data; until this runs, getLocalPlayer returns null and shutDown does nothing.
	 */
	public static void init(RunningSource rs){
		runningSource=rs;
		localPlayer=new Welvirix_LocalPlayer();
		if(localPlayer!=null){
			localPlayer.updateFromServer();
		}
	}
	
	public static void shutDown(){
		if(localPlayer!=null){
			localPlayer.storeData();
		}
	}
	
	public static void setContext(Context cntx){
		serviceContext=cntx;
	}
	
	public static Context getServiceContext() {
		return serviceContext;
	}
	
	public static String getServerUrl(){
		return SERVERURL;
	}
	
	/**
	 * Loads configuration through the properties manager with the given params, then returns true
	 * only when client id, consumer key and consumer secret all differ from the not-set marker;
	 * equals is called on the three getter results, so none may be null by then.
	 */
	public static boolean checkConfigValues(String... params) throws Welvirix_ConfigurationErrorException{
		Welvirix_PropertiesManager.getConfigurationValues(params);
		return !Welvirix_Constants.getClientId().equals(NOTINITVALUE) && 
		!Welvirix_Constants.getConsumerKey().equals(NOTINITVALUE) &&
		!Welvirix_Constants.getConsumerSecret().equals(NOTINITVALUE);
	}
		
	/**
	 * Linear search over every APICalls constant; the first one whose id description compares
	 * equal wins, and null is returned when none matches. apiCall must not be null, since
	 * compareTo is called on it.
	 */
	public static Welvirix_APICallsIdentifier.APICalls getAPICallFromString(String apiCall){
		Welvirix_APICallsIdentifier.APICalls returnedValue=null;
		for(Welvirix_APICallsIdentifier.APICalls apiC:Welvirix_APICallsIdentifier.APICalls.values()){
			if(apiCall.compareTo(apiC.getIdDescription())==0){
				returnedValue=apiC;
				break;
			}
		}
		return returnedValue;
	}
	
	public static boolean isServiceActive() {
		return SERVICEACTIVE;
	}
	
	public static void setServiceActive(boolean serviceActive) {
		SERVICEACTIVE = serviceActive;
	}
	
	public static boolean isLocationServiceActive() {
		return LOCATIONSERVICEACTIVE;
	}
	
	public static void setLocationServiceActive(boolean locationServiceActive) {
		LOCATIONSERVICEACTIVE = locationServiceActive;
	}
	
	/**
	 * Count of calls held while a dashboard is open; the add, erase and clean methods keep it at
	 * zero or above.
	 */
	private static int CALLSTACKCOUNTER=0;
	
	// add an API Call into the stack (typically when an Unity dashboard is open)
	public static void addStackCall(){
		Welvirix_Constants.setCALLSTACKCOUNTER(Welvirix_Constants.getCALLSTACKCOUNTER()+1);
		if(Welvirix_Constants.DEBUG){
			Log.d(Welvirix_Constants.class.toString(), "Stack size: " + Welvirix_Constants.getCALLSTACKCOUNTER());
		}
	}
	
	// remove an API Call from the stack
	public static void eraseStackCall(){
		// Erasing from an empty stack leaves the counter at 0 instead of making it negative.
		if(CALLSTACKCOUNTER>0){
			Welvirix_Constants.setCALLSTACKCOUNTER(Welvirix_Constants.getCALLSTACKCOUNTER()-1);
		}
		if(Welvirix_Constants.DEBUG){
			Log.d(Welvirix_Constants.class.toString(), "Stack size: " + Welvirix_Constants.getCALLSTACKCOUNTER());
		}
	}
	
	// remove every API Calls from the stack
	public static void cleanStackCall(){
		Welvirix_Constants.setCALLSTACKCOUNTER(0);
		if(Welvirix_Constants.DEBUG){
			Log.d(Welvirix_Constants.class.toString(), "Stack size: " + Welvirix_Constants.getCALLSTACKCOUNTER());
		}
	}

	public static int getCALLSTACKCOUNTER() {
		return CALLSTACKCOUNTER;
	}

	public static void setCALLSTACKCOUNTER(int cALLSTACKCOUNTER) {
		CALLSTACKCOUNTER = cALLSTACKCOUNTER;
	}
	
	public static boolean isCallStackEmpty(){
		return getCALLSTACKCOUNTER()==0;
	}
	
	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static void setDEBUG(boolean debug) {
		DEBUG = debug;
	}
	
	public static boolean isDEBUGSERVER() {
		return DEBUGSERVER;
	}
	
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity=activity;
	}

	public static String getClientId() {
		return clientId;
	}

	public static void setClientId(String id) {
		clientId = id;
	}

	public static String getConsumerKey() {
		return consumerKey;
	}

	public static void setConsumerKey(String cKey) {
		consumerKey = cKey;
	}

	public static String getConsumerSecret() {
		return consumerSecret;
	}

	public static void setConsumerSecret(String cSecret) {
		consumerSecret = cSecret;
	}

	public static RunningSource getRunningSource() {
		return runningSource;
	}
	
	public static void setRunningSource(RunningSource rs) {
		runningSource = rs;
	}
	
	public static Welvirix_LocalPlayer getLocalPlayer() {
		return localPlayer;
	}
	
	/**
	 * With no non-native version set, the result is GPC//Android_1.01.03; after
	 * setNonNativeClientVersion("Unity5") it is GPC/Unity5/Android_1.01.03.
	 */
	public static String getClientVersion(){
		String clientVersion;
		if(nonNativeClientVersion.length()==0){
			clientVersion="GPC//" + SDK_VERSION;
		}
		else{
			clientVersion="GPC/" + nonNativeClientVersion + "/" + SDK_VERSION;
		}
		return clientVersion;
	}
	
	/**
	 * Must be given a non-null string, as getClientVersion calls length on it.
	 */
	public static void setNonNativeClientVersion(String clientVersion){
		nonNativeClientVersion=clientVersion;
	}
}

/*
 * Fetches leaderboard HTML from the server on a background task and shows it in a WebView, falling
 * back to the last cached page or a bundled error page when the fetch fails.
 * onContentLoadingProcess reads the id and schema from the intent and starts LBContentUpdateTask,
 * whose background step calls getHTMLContentFromServer and whose UI-thread step calls
 * loadHTMLInWebView. The flags localLoad and firstLoad, with the last id and schema, are shared
 * between that task and the WebViewClient: an error switches to local content, and a later page
 * start at the asset folder URL reruns the task. Links lacking the in-app marker open in an
 * external activity.
 */
package com.welvirix.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Welvirix_LeaderboardViewManager extends Welvirix_ViewManager {

	// variables to differentiate if the calling is to get the nearest leaderboard or by named id
	private static final int GPCUNKNOWN=-1;

	// if a local load is done or not
	private boolean localLoad;
	/**
	 * Set just before each task-driven load; the next onPageStarted only clears it, and later page
	 * starts are checked for the asset folder URL.
	 */
	private boolean firstLoad;

	// leaderboard requested through the intent extras
	private int leaderboardId=0;
	/**
	 * Both are read from the intent extras, and a missing key reads as 0.
	 */
	private int leaderboardSchema=0;

	// last leaderboard requested to the server, used to reload the content
	private int lastLeaderboardId=0;
	/**
	 * Written by getHTMLContentFromServer on every attempt, successful or not, so a retry from
	 * onPageStarted repeats exactly that request.
	 */
	private int lastLeaderboardSchema=0;

	// mime type files associated
	private static String mime = "text/html";

	// encoding type
	private static String encoding = "UTF-8";

	// tag to store in shared preferences the cached html received fro server
	private static String gpcCACHEDHTMLTAG="CACHEHTMLKEY";

	// variable to set if there is no cached html
	private static String gpcCACHEDHTMLNOTEXIST="";

	// gamestick model number to check
	private static String GAMESTICKMODEL="gamestick";

	// current activity
	private Welvirix_View currentWelvirixView=null;

	/**
	 * The given view supplies the intent extras and the progress dialog's context, and starts the
	 * external activities for links.
	 */
	public Welvirix_LeaderboardViewManager(Welvirix_View gpv) {
		super();
		currentWelvirixView=gpv;
	}
	/****************************************************************************
	 * 									METHODS
	 ****************************************************************************/

	@Override
	protected void linkWebClientToView(WebView mWebView) {
		mWebView.setWebViewClient(new WebViewClient() {

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Loading web: " + url + " [FirstLoad: " + (firstLoad?"TRUE":"FALSE") + "]" + " [LocalLoad: " + (localLoad?"TRUE":"FALSE") +"]");
				}
				if(firstLoad){
					firstLoad=false;
				}
				else if(url.compareTo("file:///android_asset/welvirix_www/")==0){
					mWebView.stopLoading();
					mWebView.clearView();
					if(mWebView.canGoBack()){
						mWebView.goBack();
					}
					LBContentUpdateTask updateTask=new LBContentUpdateTask();
					updateTask.execute(lastLeaderboardId, lastLeaderboardSchema, mWebView);
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "failed: " + failingUrl + ", error code: " + errorCode + " [" + description + "]");
				}
				mWebView.stopLoading();
				mWebView.clearView();
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}
				// Forcing localLoad makes loadHTMLInWebView ignore the null html and show the
				// cached page, or the bundled error page when nothing is cached.
				localLoad=true;
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Loading web from error event: [FirstLoad: " + (firstLoad?"TRUE":"FALSE") + "]"+ " [LocalLoad: " + (localLoad?"TRUE":"FALSE") +"]");
				}
				loadHTMLInWebView(null, mWebView);
				super.onReceivedError(mWebView, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the click was handled outside; false lets the WebView load
				// the url itself, which is also the outcome when parsing or starting the activity
				// throws. Example: a link with gpcview=INAPP stays in the WebView (the match
				// ignores case), while one with no gpcview parameter opens through ACTION_VIEW.
				boolean returnValue=false;
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "shouldOverrideUrlLoading: Checking url: " + url);
				}
				try{
					Uri uri = Uri.parse(url);
					String situation=uri.getQueryParameter("gpcview");
					// only urls with "gpcview=inapp" stay in the in-app leaderboard
					if(situation==null || !situation.equalsIgnoreCase("inapp")){
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						currentWelvirixView.startActivity(intent);
						returnValue=true;
					}
				}
				catch(Exception e){
					if(Welvirix_Constants.isDEBUG()){
						e.printStackTrace();
					}
				}
				return returnValue;
			}
		});
	}

	@Override
	protected void onContentLoadingProcess(WebView mWebView) {
		localLoad=false;
		Bundle extras=currentWelvirixView.getIntent().getExtras();
		// Extras must be present, or getInt is called on null.
		leaderboardId=extras.getInt("GPC_LBIDPARAM");
		leaderboardSchema=extras.getInt("GPC_LBSCHEMAPARAM");
		LBContentUpdateTask updateTask=new LBContentUpdateTask();
		updateTask.execute(leaderboardId, leaderboardSchema, mWebView);
	}

	/**
	 * Runs on the task's background thread and returns the server's HTML, or null with localLoad
	 * set when services are inactive or the call throws. localLoad is reset first, so a success
	 * after an earlier failure goes back to server content. Example: lbId 7 fetches leaderboard 7
	 * by hierarchy, while lbId -1 with lbSchema 3 asks for the nearest leaderboard of schema 3.
	 */
	private String getHTMLContentFromServer(int lbId, int lbSchema){
		String htmlTextReturned=null;
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Enter in getHTMLContentFromServer with id: " + lbId + " and schema: " + lbSchema);
		}
		lastLeaderboardId=lbId;
		lastLeaderboardSchema=lbSchema;

		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Trying to launch the Welvirix web view");
		}
		try{
			localLoad=false;
			// we check that service are initialized
			if(Welvirix_Constants.isServiceActive()==true){
				// we create the callto the server to get the html content
				if(lbId!=GPCUNKNOWN){
					Welvirix_GetHierarchyLeaderboardByIdCall lbCall=new Welvirix_GetHierarchyLeaderboardByIdCall();
					htmlTextReturned=lbCall.runCall(lbId, Welvirix_GetCall.Format.HTML);
				}
				else{
					Welvirix_GetNearestLeaderboardByIdCall lbCall=new Welvirix_GetNearestLeaderboardByIdCall();
					htmlTextReturned=lbCall.runCall(lbSchema, Welvirix_GetCall.Format.HTML);
				}
			}
			else{
				// The exception is only created so its stack trace can be printed in debug mode;
				// it is never thrown.
				Welvirix_NotInitializationException notInitEx=new Welvirix_NotInitializationException("Leaderboard view");
				if(Welvirix_Constants.isDEBUG()){
					notInitEx.printStackTrace();
				}
				localLoad=true;
			}
		}
		catch (Exception e) {
			localLoad=true;
			if(Welvirix_Constants.isDEBUG()){
				e.printStackTrace();
			}
		}
		return htmlTextReturned;
	}

	/**
	 * Load an html content in the web view
	 * @param html
	 * @param mWebView
	 */
	private void loadHTMLInWebView(String html, WebView mWebView){
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Enter in loadHTMLInWebView: " + html);
		}
		// Server HTML is shown with the server URL as base and also saved as the cache; otherwise
		// cached HTML is shown with the server base; otherwise a bundled error page is shown with
		// the asset folder as base, so its relative references resolve there.
		String htmlCode=null;
		String urlBase=null;
		SharedPreferences sp=Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		if(localLoad==false){
			if(Welvirix_Constants.isDEBUG()){
				Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Getting leaderboard from server");
			}
			htmlCode=html;
			urlBase=Welvirix_Constants.getServerUrl();

			SharedPreferences.Editor editor = sp.edit();
			editor.putString(gpcCACHEDHTMLTAG, html);
			editor.commit();
		}
		else{
			String cachedHtml=sp.getString(gpcCACHEDHTMLTAG, gpcCACHEDHTMLNOTEXIST);
			// The not-exist marker is also the default, so a missing key takes the error-page
			// branch.
			if(cachedHtml.compareTo(gpcCACHEDHTMLNOTEXIST)==0){
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Getting local default leaderboard");
				}
				urlBase="file:///android_asset/welvirix_www/";
				// we load the error page from the assets
				try{
					InputStream inputStream;
					// Device models containing the GAMESTICKMODEL marker in any letter case get
					// their own error page; other models, and a null model, get the normal one.
					String deviceModel=Welvirix_InfoTracker.getDeviceModel();
					if(deviceModel!=null){
						deviceModel=deviceModel.toLowerCase();
						if(deviceModel.contains(GAMESTICKMODEL)){
							// we get the GameStick page
							inputStream=Welvirix_Constants.getServiceContext().getAssets().open("welvirix_www/errorpage_gamestick.html");
						}
						else{
							// we load normal page
							inputStream=Welvirix_Constants.getServiceContext().getAssets().open("welvirix_www/errorpage.html");
						}
					}
					else{
						// we load normal page
						inputStream=Welvirix_Constants.getServiceContext().getAssets().open("welvirix_www/errorpage.html");
					}
					htmlCode=Welvirix_Utils.convertStreamToString(inputStream);
				}
				catch (IOException e) {
					// If the asset cannot be read, an empty page is loaded, so the WebView still
					// receives content.
					htmlCode="";
					if(Welvirix_Constants.isDEBUG()){
						e.printStackTrace();
					}
				}
			}
			else{
				if(Welvirix_Constants.isDEBUG()){
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Getting cached leaderboard");
				}
				htmlCode=cachedHtml;
				urlBase=Welvirix_Constants.getServerUrl();
			}
		}
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_LeaderboardViewManager.class.toString(), "[AsyncTask_onPostExecute] Html: " + html);
		}
		mWebView.loadDataWithBaseURL(urlBase, htmlCode, mime, encoding, null);
	}

	/**
	 * Only a Unity run sends the close-dashboard event through the facade; a native run does
	 * nothing here.
	 */
	protected void onCloseAction(){
		if(Welvirix_Constants.getRunningSource()==Welvirix_Constants.RunningSource.UNITY){
			Welvirix_UnityJavaFacade.sendCloseDashboardEvent();
		}
	}

	/**
	 * Parameters go in as Integer id, Integer schema and WebView, in that order; the result list
	 * carries the HTML (possibly null) and the same WebView back to the UI thread.
	 */
	private class LBContentUpdateTask extends AsyncTask<Object, Void, ArrayList<Object>>{

		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			// The dialog is tied to the view activity, shown before the fetch starts and dismissed
			// once the page load has been started.
			mProgressDialog = new ProgressDialog(currentWelvirixView);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}

		@Override
		protected ArrayList<Object> doInBackground(Object... params) {
			int lbId=(Integer) params[0];
			int lbSchema=(Integer) params[1];
			WebView wv=(WebView) params[2];

			String html=getHTMLContentFromServer(lbId, lbSchema);
			ArrayList<Object> ret=new ArrayList<Object>();
			ret.add(html);
			ret.add(wv);
			return ret;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> params) {
			String html=(String) params.get(0);
			WebView wv=(WebView)params.get(1);

			// Set before loading, so the page start caused by this load is not treated as a retry.
			firstLoad=true;
			loadHTMLInWebView(html, wv);
			mProgressDialog.dismiss();
		}
	}
}

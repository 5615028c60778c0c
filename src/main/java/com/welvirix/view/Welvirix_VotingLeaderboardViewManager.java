/*
 * Shows a voting leaderboard in a WebView. When content loads, the id and schema from the
 * launching intent are passed to an AsyncTask, which fetches the HTML off the UI thread and hands
 * it back to loadHTMLInWebView on the UI thread. Successful server HTML is saved in shared
 * preferences. On failure the saved copy is shown, or a bundled error page from assets if nothing
 * is saved. The WebView client keeps links marked gpcview=inapp inside the view and sends other
 * links to external activities. The shared flags firstLoad and localLoad choose the content source
 * and decide when a navigation reruns the fetch.
 */
package com.welvirix.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyVotingLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestVotingLeaderboardByIdCall;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Welvirix_VotingLeaderboardViewManager extends
		Welvirix_ViewManager {

	/**
	 * Id value that makes getHTMLContentFromServer fetch by schema with the nearest-leaderboard
	 * call instead of by id.
	 */
	private static final int GPCUNKNOWN = -1;
	private int leaderboardId = 0;
	private int leaderboardSchema = 0;

	private Welvirix_View currentWelvirixView;
	/**
	 * Set true just before each load from the task, so the next onPageStarted is skipped and only
	 * later navigations are checked.
	 */
	private boolean firstLoad;
	private static String mime = "text/html";
	private static String encoding = "UTF-8";
	/**
	 * Shared preferences key holding the last HTML received from the server.
	 */
	private static String gpcCACHEDHTMLTAG = "CACHEHTMLKEY";
	private static String gpcCACHEDHTMLNOTEXIST = "";
	/**
	 * Recorded by each fetch so a retry started from onPageStarted can repeat the same request.
	 */
	private int lastLeaderboardId;
	private int lastLeaderboardSchema;
	/**
	 * True when server content is unavailable; loadHTMLInWebView then reads the cache or the asset
	 * page and does not overwrite the cache.
	 */
	private boolean localLoad;

	private static String GAMESTICKMODEL = "gamestick";

	public Welvirix_VotingLeaderboardViewManager(Welvirix_View view) {
		currentWelvirixView = view;
	}

	@Override
	protected void linkWebClientToView(WebView webView) {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_LeaderboardViewManager.class.toString(),
							"Loading web: " + url + " [FirstLoad: "
									+ (firstLoad ? "TRUE" : "FALSE") + "]"
									+ " [LocalLoad: "
									+ (localLoad ? "TRUE" : "FALSE") + "]");

				if (firstLoad) {
					firstLoad = false;
				} else {
					// After the first load, a navigation to the bundled asset folder is treated as
					// a retry. The load is stopped, history steps back, and the fetch is rerun
					// with the last id and schema.
					if (url.compareTo("file:///android_asset/welvirix_www/") == 0) {
						webView.stopLoading();
						webView.clearView();
						if (webView.canGoBack()) {
							webView.goBack();
						}

						new LBContentUpdateTask().execute(lastLeaderboardId,
								lastLeaderboardSchema, webView);

					}
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_VotingLeaderboardViewManager.class
							.toString(), "failed: " + failingUrl
							+ ", error code: " + errorCode + " ["
							+ description + "]");

				webView.stopLoading();
				webView.clearView();
				if (webView.canGoBack()) {
					webView.goBack();
				}

				// Forces the local path so the null html passed below is never used or cached; the
				// cached page or error page is shown instead.
				localLoad = true;

				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_VotingLeaderboardViewManager.class
							.toString(), "Loading web from error event:"
							+ " [FirstLoad: "
							+ (firstLoad ? "TRUE" : "FALSE") + "]"
							+ " [LocalLoad: "
							+ (localLoad ? "TRUE" : "FALSE") + "]");

				loadHTMLInWebView(null, webView);

				super.onReceivedError(webView, errorCode, description, failingUrl);
			}

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays false when parsing or startActivity throws, so the WebView then loads the
                // URL itself.
                boolean returnValue = false;
                if (Welvirix_Constants.isDEBUG())
                    Log.d(Welvirix_VotingLeaderboardViewManager.class
                                    .toString(),
                            "shouldOverrideUrlLoading: Checking url: " + url);

                try {
                    Uri uri = Uri.parse(url);
                    String gpcview = uri.getQueryParameter("gpcview");

                    // For example, gpcview=INAPP stays in the WebView because case is ignored.
                    // gpcview=external, or no gpcview at all, is handed to an ACTION_VIEW
                    // activity, and true is returned.
                    if (gpcview != null) {
                        if (gpcview.equalsIgnoreCase("inapp")) {
                            returnValue = false;
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            currentWelvirixView.startActivity(intent);
                            returnValue = true;
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        currentWelvirixView.startActivity(intent);
                        returnValue = true;
                    }


                } catch (Exception e) {
                    if (Welvirix_Constants.isDEBUG())
                        e.printStackTrace();
                }

                return returnValue;
            }


        });

	}

	@Override
	protected void onContentLoadingProcess(WebView webView) {

		// Reset so a fresh request starts by trying the server.
		localLoad = false;
		// getInt returns 0 for an absent key, and 0 is not GPCUNKNOWN, so a missing id still goes
		// through the by-id call.
		leaderboardId = currentWelvirixView.getIntent().getExtras()
				.getInt("GPC_LBIDPARAM");
		leaderboardSchema = currentWelvirixView.getIntent().getExtras()
				.getInt("GPC_LBSCHEMAPARAM");

		// Load the leaderboard content asynchronously
		new LBContentUpdateTask().execute(leaderboardId, leaderboardSchema,
				webView);
	}

	/**
	 * Runs on the task's background thread. Returns null and sets localLoad when the service is
	 * inactive or the call throws.
	 */
	private String getHTMLContentFromServer(int newLeaderboardId,
			int newLeaderboardSchema) {

		String leaderboardHtmlContent = null;

		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
					"Enter in getHTMLContentFromServer with id: "
							+ newLeaderboardId + " and schema: "
							+ newLeaderboardSchema);

		lastLeaderboardId = newLeaderboardId;
		lastLeaderboardSchema = newLeaderboardSchema;

		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
					"Trying to launch the Welvirix web view");

		try {
			localLoad = false;

			if (Welvirix_Constants.isServiceActive()) {

				// Example: id -1 with schema 3 asks for the nearest leaderboard of schema 3; any
				// other id requests that leaderboard's hierarchy.
				if (newLeaderboardId != GPCUNKNOWN) {
					Welvirix_GetHierarchyVotingLeaderboardByIdCall lbCall = new Welvirix_GetHierarchyVotingLeaderboardByIdCall();
					leaderboardHtmlContent = lbCall.runCall(newLeaderboardId,
							Welvirix_GetCall.Format.HTML);
				} else {
					Welvirix_GetNearestVotingLeaderboardByIdCall lbCall = new Welvirix_GetNearestVotingLeaderboardByIdCall();
					leaderboardHtmlContent = lbCall.runCall(
							newLeaderboardSchema, Welvirix_GetCall.Format.HTML);
				}

			} else {
				// The exception is only printed in debug mode, never thrown; marking localLoad
				// makes the UI fall back to cached or bundled content.
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException(
						"voting leaderboard view");
				if (Welvirix_Constants.isDEBUG())
					e.printStackTrace();

				localLoad = true;
			}

		} catch (Exception e) {
			localLoad = true;
			if (Welvirix_Constants.isDEBUG())
				e.printStackTrace();
		}

		return leaderboardHtmlContent;

	}

	/**
	 * Load html content in the webview and cache this html if it's correct
	 * 
	 * @param html
	 *            The html content in string format
	 * @param webView
	 *            The webview in which this content will load
	 */
	private void loadHTMLInWebView(String html, WebView webView) {

		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
					"Enter in loadHTMLInWebView: " + html);

		String baseToLoad = "";
		String htmlToLoad = html;
		SharedPreferences prefs = Welvirix_Constants.getServiceContext()
				.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS,
						Context.MODE_PRIVATE);

		// Server content is shown with the server URL as base so relative links resolve there, and
		// it replaces the cached copy; commit writes synchronously.
		if (!localLoad) {
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
						"Getting leaderboard from server");

			baseToLoad = Welvirix_Constants.getServerUrl();
			htmlToLoad = html;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(gpcCACHEDHTMLTAG, html);
			editor.commit();

		} else {
			String cachedHtmlLeaderboard = prefs.getString(gpcCACHEDHTMLTAG,
					gpcCACHEDHTMLNOTEXIST);

			// With no cached copy, a bundled error page is used with the asset folder as base,
			// which is the URL onPageStarted treats as a retry.
			if (cachedHtmlLeaderboard.compareTo(gpcCACHEDHTMLNOTEXIST) == 0) {
				// HTML in shared preferences content doesn't exist
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_VotingLeaderboardViewManager.class
							.toString(), "Getting local default leaderboard");
				baseToLoad = "file:///android_asset/welvirix_www/";
				
				try {
					String model = Welvirix_InfoTracker.getDeviceModel();
					InputStream errorhtml;
					
					if(model!=null) {
					
						model = model.toLowerCase();
						// A device model whose lowercase form contains "gamestick" gets its own
						// error page; all other models, or a null model, get the generic one.
						if(model.contains(GAMESTICKMODEL)) {
							errorhtml = Welvirix_Constants.getServiceContext()
									.getAssets()
									.open("welvirix_www/errorpage_gamestick.html");
							
						} else {
							errorhtml = Welvirix_Constants.getServiceContext()
									.getAssets()
									.open("welvirix_www/errorpage.html");
						}
						
					} else {
					
						errorhtml = Welvirix_Constants.getServiceContext()
								.getAssets()
								.open("welvirix_www/errorpage.html");
					}
					
					htmlToLoad = Welvirix_Utils
							.convertStreamToString(errorhtml);
					
				} catch (IOException e) {
					// If the asset cannot be read, an empty page is loaded rather than leaving the
					// old content.
					htmlToLoad = "";
					if (Welvirix_Constants.isDEBUG())
						e.printStackTrace();
				}
			} else {
				// Taking and loading the cached html
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_VotingLeaderboardViewManager.class
							.toString(), "Getting cached leaderboard");
				baseToLoad = Welvirix_Constants.getServerUrl();
				htmlToLoad = cachedHtmlLeaderboard;
			}
		}

		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(),
					"[AsyncTask_onPostExecute] Html: " + html);

		// Content goes in as text/html in UTF-8 with no history URL.
		webView.loadDataWithBaseURL(baseToLoad, htmlToLoad, mime, encoding,
				null);
	}

	@Override
	protected void onCloseAction() {
		// Unity is told the dashboard closed only when the SDK runs under Unity; other sources
		// need no notice.
		if (Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY) {
			Welvirix_UnityJavaFacade.sendCloseDashboardEvent();
		}
	}

	/**
	 * Params must be ordered as Integer id, Integer schema, WebView; the casts in doInBackground
	 * depend on this order. A progress dialog covers the work from start until the content is
	 * handed to the WebView.
	 */
	private class LBContentUpdateTask extends
			AsyncTask<Object, Void, ArrayList<Object>> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(currentWelvirixView);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}

		@Override
		protected ArrayList<Object> doInBackground(Object... params) {

			int newLeaderboardId = (Integer) params[0];
			int newLeaderboardSchema = (Integer) params[1];
			WebView webView = (WebView) params[2];

			String htmlContent = getHTMLContentFromServer(newLeaderboardId,
					newLeaderboardSchema);

			// Packs the html, which may be null, and the WebView into one result so onPostExecute
			// can load on the UI thread.
			ArrayList<Object> returnedValues = new ArrayList<Object>();
			returnedValues.add(htmlContent);
			returnedValues.add(webView);

			return returnedValues;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> successValues) {

			String htmlContent = (String) successValues.get(0);
			WebView view = (WebView) successValues.get(1);

			// Marks the load about to start as expected, so its onPageStarted does not trigger a
			// retry.
			firstLoad = true;

			loadHTMLInWebView(htmlContent, view);

			// Dismissed only after loading begins, so the dialog stays up across the whole fetch
			// and handoff.
			mProgressDialog.dismiss();
		}
	}

}

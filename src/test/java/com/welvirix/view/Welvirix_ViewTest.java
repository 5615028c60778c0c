/*
 * Opens the leaderboard screen activity through intent extras, for both the plain and the voting
 * manager. It then reads what the WebView was last given through loadDataWithBaseURL, covering
 * server pages, cached and error pages, link handling and closing. Static service state and shared
 * preferences carry over between opens, so each test sets them before opening.
 */
package com.welvirix.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebViewClient;

import com.welvirix.StandInTestCase;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class Welvirix_ViewTest extends StandInTestCase {

	/**
	 * Base URL of the bundled error pages; server pages use the server URL instead.
	 */
	private static final String ERRORPAGEBASE = "file:///android_asset/welvirix_www/";
	private static final int[] MANAGERS = {Welvirix_ViewManagerFactory.LEADERBOARD, Welvirix_ViewManagerFactory.VOTINGLEADERBOARD};

	private Welvirix_View screen;

	/**
	 * Each call builds a fresh activity and replaces screen; the page is read only after idle().
	 */
	private void open(int manager, int id, int schema) {
		Intent intent = new Intent(context, Welvirix_View.class).putExtra("GPC_VIEWMANAGER", manager)
				.putExtra("GPC_LBIDPARAM", id).putExtra("GPC_LBSCHEMAPARAM", schema);
		screen = Robolectric.buildActivity(Welvirix_View.class, intent).setup().get();
		idle();
	}

	private ShadowWebView.LoadDataWithBaseURL loaded() {
		return shadowOf(screen.mWebView).getLastLoadDataWithBaseURL();
	}

	/**
	 * commit() writes at once, so the next open finds no cached page.
	 */
	private void clearCache() {
		context.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	private String asset(String name) throws Exception {
		return Welvirix_Utils.convertStreamToString(context.getAssets().open("welvirix_www/" + name));
	}

	@Test
	public void leaderboardByIdAndNearestBySchema() {
		open(Welvirix_ViewManagerFactory.LEADERBOARD, 3, 0);
		assertEquals(Welvirix_Constants.getServerUrl(), loaded().baseUrl);
		assertTrue(loaded().data, loaded().data.contains("<h1>Leaderboard 3</h1>"));
		// An id of -1 makes the screen ask for the nearest leaderboard of schema 7, which the
		// server names as leaderboard 7.
		open(Welvirix_ViewManagerFactory.LEADERBOARD, -1, 7);
		assertTrue(loaded().data, loaded().data.contains("<h1>Nearest leaderboard 7 of schema 7</h1>"));
	}

	@Test
	public void votingLeaderboardByIdAndNearestBySchema() {
		open(Welvirix_ViewManagerFactory.VOTINGLEADERBOARD, 4, 0);
		assertEquals(Welvirix_Constants.getServerUrl(), loaded().baseUrl);
		assertTrue(loaded().data, loaded().data.contains("<h1>Voting leaderboard 4</h1>"));
		open(Welvirix_ViewManagerFactory.VOTINGLEADERBOARD, -1, 2);
		assertTrue(loaded().data, loaded().data.contains("<h1>Nearest voting leaderboard 2 of schema 2</h1>"));
	}

	@Test
	public void withoutServerShowsCachedPageElseErrorPage() throws Exception {
		for (int manager : MANAGERS) {
			clearCache();
			Welvirix_Constants.setServiceActive(false);
			open(manager, 5, 0);
			// With the service off and nothing cached, the exact error page asset is shown.
			assertEquals(ERRORPAGEBASE, loaded().baseUrl);
			assertEquals(asset("errorpage.html"), loaded().data);

			Welvirix_Constants.setServiceActive(true);
			open(manager, 5, 0);
			String fromServer = loaded().data;
			// Once the server is stopped, equal data proves the page came from the cache, still
			// with the server base URL.
			server.stop();
			open(manager, 5, 0);
			assertEquals(Welvirix_Constants.getServerUrl(), loaded().baseUrl);
			assertEquals(fromServer, loaded().data);

			// a load error of the web view shows the cache too
			screen.mWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
			shadowOf(screen.mWebView).getWebViewClient().onReceivedError(screen.mWebView, -2, "host lookup", "http://x/");
			assertEquals(fromServer, loaded().data);
			// Restarts the server for the next manager and for later tests.
			startServer();
		}
	}

	@Test
	public void gameStickGetsItsErrorPage() throws Exception {
		// This model name makes the screen choose the GameStick error page.
		ShadowBuild.setModel("GameStick GS01");
		Welvirix_Constants.setServiceActive(false);
		open(Welvirix_ViewManagerFactory.LEADERBOARD, 5, 0);
		assertEquals(asset("errorpage_gamestick.html"), loaded().data);
	}

	@Test
	public void retryFromErrorPageAsksServerAgain() {
		for (int manager : MANAGERS) {
			clearCache();
			Welvirix_Constants.setServiceActive(false);
			open(manager, 6, 0);
			assertEquals(ERRORPAGEBASE, loaded().baseUrl);
			// Turned on only after the error page showed, so the retry reaches the server.
			Welvirix_Constants.setServiceActive(true);
			WebViewClient client = shadowOf(screen.mWebView).getWebViewClient();
			// the error page's own load, then its retry's reload
			client.onPageStarted(screen.mWebView, ERRORPAGEBASE, null);
			client.onPageStarted(screen.mWebView, ERRORPAGEBASE, null);
			idle();
			// The fragment matches both "Leaderboard 6" and "Voting leaderboard 6".
			assertTrue(loaded().data, loaded().data.contains("eaderboard 6</h1>"));
		}
	}

	@Test
	public void inAppLinksStayOtherLinksOpenOutside() {
		for (int manager : MANAGERS) {
			open(manager, 1, 0);
			WebViewClient client = shadowOf(screen.mWebView).getWebViewClient();
			// With gpcview=INAPP the link stays in the WebView. With gpcview=web it goes to an
			// ACTION_VIEW activity with the same URL, and a link without gpcview is also taken
			// away from the WebView.
			assertFalse(client.shouldOverrideUrlLoading(screen.mWebView, "http://api.leaderboard.example/p?gpcview=INAPP"));
			assertTrue(client.shouldOverrideUrlLoading(screen.mWebView, "http://example.org/p?gpcview=web"));
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(Uri.parse("http://example.org/p?gpcview=web"), started.getData());
			assertTrue(client.shouldOverrideUrlLoading(screen.mWebView, "http://example.org/q"));
		}
	}

	@Test
	public void closeFinishesAndTellsUnity() {
		// The counter is static and shared with other tests, so it is zeroed here.
		Welvirix_Constants.cleanStackCall();
		for (Welvirix_Constants.RunningSource source : Welvirix_Constants.RunningSource.values()) {
			Welvirix_Constants.setRunningSource(source);
			for (int manager : MANAGERS) {
				open(manager, 1, 0);
				closeButtonOf(screen).performClick();
				assertTrue(screen.isFinishing());
			}
		}
		assertEquals(2, Welvirix_Constants.getCALLSTACKCOUNTER());
		long unityMessages = ShadowLog.getLogsForTag("UnityPlayer").stream()
				.filter(log -> log.type == Log.INFO && log.msg.contains("OnCloseDashboard")).count();
		assertEquals(2, unityMessages);
	}

	private static CustomCloseButton closeButtonOf(Welvirix_View screen) {
		// The close button is the second child of the WebView's parent; any other order makes the
		// cast throw.
		return (CustomCloseButton) ((android.view.ViewGroup) screen.mWebView.getParent()).getChildAt(1);
	}
}

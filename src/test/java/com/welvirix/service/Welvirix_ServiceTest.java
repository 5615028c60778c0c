/*
 * Runs the SDK end to end under Robolectric: start() with given or shipped configuration, a
 * leaderboard screen filled from the server, then stop(). Service state lives in static fields of
 * Welvirix_Constants, so each test sets it first and restores any static it swaps.
 */
package com.welvirix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvirix.StandInTestCase;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.view.Welvirix_View;
import com.welvirix.view.Welvirix_ViewManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class Welvirix_ServiceTest extends StandInTestCase {

	// the README's example: the game starts the SDK, opens a leaderboard and stops the SDK
	@Test
	public void gameStartsSdkOpensLeaderboardAndStops() {
		// Clears the flag a previous test may have left on, so the check after idle() shows that
		// start() set it.
		Welvirix_Constants.setServiceActive(false);
		assertTrue(Welvirix_Service.start(context, Welvirix_Constants.RunningSource.NATIVE, "game-1", "key", "secret"));
		idle();
		assertTrue(Welvirix_Constants.isServiceActive());
		assertTrue(Welvirix_Constants.isLocationServiceActive());

		Intent intent = new Intent(context, Welvirix_View.class);
		// The manager extra picks the leaderboard screen and the id extra leaderboard 3, so the
		// server's page must name Leaderboard 3.
		intent.putExtra("GPC_VIEWMANAGER", Welvirix_ViewManagerFactory.LEADERBOARD);
		intent.putExtra("GPC_LBIDPARAM", 3);
		Welvirix_View screen = Robolectric.buildActivity(Welvirix_View.class, intent).setup().get();
		idle();
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webViewOf(screen)).getLastLoadDataWithBaseURL();
		System.out.println("Leaderboard screen loaded, base " + loaded.baseUrl + ": " + loaded.data);
		// A server base URL tells a server page apart from the bundled error page, whose base is
		// the asset folder.
		assertEquals(Welvirix_Constants.getServerUrl(), loaded.baseUrl);
		assertTrue(loaded.data.contains("Leaderboard 3"));

		Welvirix_Service.stop();
		assertFalse(Welvirix_Constants.isServiceActive());
		// The local player must be in shared preferences by the time stop() returns; the stored
		// string doubles as the failure message.
		String stored = context.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE)
				.getString(Welvirix_LocalPlayer.gpcLOCALPLAYERTAG, "");
		assertTrue(stored, stored.contains("Player 1"));
	}

	@Test
	public void startWithoutConfigurationStaysInactive() {
		Welvirix_Constants.setServiceActive(false);
		// no values given and no properties file in the assets
		assertFalse(Welvirix_Service.start(context, Welvirix_Constants.RunningSource.NATIVE));
		// Leaving out the consumer secret fails the same way as giving no values.
		assertFalse(Welvirix_Service.start(context, Welvirix_Constants.RunningSource.NATIVE, "game-1", "key"));
		idle();
		assertFalse(Welvirix_Constants.isServiceActive());
	}

	@Test
	public void startReadsThePropertiesFileThatTheGameShips() {
		String shippedPath = Welvirix_Constants.propertiesPath;
		// Points the static path at the test asset; the finally block restores it, so tests that
		// expect no properties file still find none.
		Welvirix_Constants.propertiesPath = "game.properties";
		try {
			assertTrue(Welvirix_Service.start(context, Welvirix_Constants.RunningSource.UNITY));
			// Read before idle(), so start() must load the file before it returns.
			assertEquals("game-2", Welvirix_Constants.getClientId());
			assertEquals("secret-2", Welvirix_Constants.getConsumerSecret());
			idle();
			assertTrue(Welvirix_Constants.isServiceActive());
			assertEquals(Welvirix_Constants.RunningSource.UNITY, Welvirix_Constants.getRunningSource());
		} finally {
			Welvirix_Constants.propertiesPath = shippedPath;
		}
	}

	// the screen's layout holds the web view first
	private static WebView webViewOf(Welvirix_View screen) {
		ViewGroup content = screen.findViewById(android.R.id.content);
		// If the layout order changes, this cast throws ClassCastException.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}
}

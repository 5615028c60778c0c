/*
 * Before each test, starts a server and routes plain HTTP to it through the JVM proxy properties,
 * then configures and activates the SDK. After each test, it stops the server and clears the
 * proxy. idle runs whatever waits on the main looper.
 */
package com.welvirix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.welvirix.utils.Welvirix_Constants;

import gameserver.GameServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// the SDK configured and pointed at a fresh game server stand-in (through the JVM's proxy settings)
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {

	protected GameServerStandIn server;
	protected Application context;

	@Before
	public void startServer() throws Exception {
		server = GameServerStandIn.start(0);
		// HttpURLConnection honours these properties, so requests to getServerUrl reach this local
		// port whatever host that URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// AsyncTasks run their background part at once; their results wait for idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		Welvirix_Constants.setContext(context);
		// Sets the client id, consumer key and consumer secret, in that order, which send uses to
		// build and sign each request.
		Welvirix_Constants.checkConfigValues("game-1", "key", "secret");
		// Marks the service as active without going through Welvirix_Service.start.
		Welvirix_Constants.setServiceActive(true);
		Welvirix_Constants.setRunningSource(Welvirix_Constants.RunningSource.NATIVE);
	}

	@After
	public void stopServer() {
		server.stop();
		// Clearing the properties keeps a later test from being routed to a server that is already
		// stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	protected static void idle() {
		// Runs the queued main-looper work, such as AsyncTask results and location callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

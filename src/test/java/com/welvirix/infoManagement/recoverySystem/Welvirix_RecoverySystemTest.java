/*
 * Drives the recovery cycle directly: saveErroneusCall stores a failed score post in the shared
 * preferences, and init replays the saved calls. The tests check that a successful replay leaves
 * the recovery file as "", that an unreachable server leaves the call saved so the next init can
 * replay it, and that a malformed entry or a file that is not JSON is reset to "" without an
 * exception.
 */
package com.welvirix.infoManagement.recoverySystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvirix.StandInTestCase;
import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.junit.Test;

public class Welvirix_RecoverySystemTest extends StandInTestCase {

	/**
	 * This id serves as the saved call's CALL_ID and as the prefix of its key in the file, as the
	 * check for POSTSCORE + "::" shows.
	 */
	private static final String POSTSCORE = Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE.getIdDescription();

	/**
	 * Builds the map in the same shape recoverCall saves: the call id, the URL, the tracked data
	 * as JSON, and the parameters as a JSON string.
	 */
	private static HashMap<String, String> failedScorePost(String score) {
		HashMap<String, String> call = new HashMap<String, String>();
		call.put(Welvirix_RecoverySystem.gpcCALLID, POSTSCORE);
		call.put(Welvirix_RecoverySystem.gpcPOSTURL, Welvirix_Constants.getServerUrl() + "/leaderboards/8/scores");
		call.put(Welvirix_RecoverySystem.gpcPOSTJSONTRACKEDTAG, "{\"level\":2}");
		// For example, score "120" gives {"score":"120"}, which the replay turns back into form
		// parameters.
		call.put(Welvirix_RecoverySystem.gpcAPICALLPARAMS, "{\"score\":\"" + score + "\"}");
		return call;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
	}

	private String leaderboard8() throws Exception {
		// Fetches "/leaderboards/8/hierarchy?format=html" so that a replayed score shows up as an
		// <li> item.
		return new Welvirix_GetHierarchyLeaderboardByIdCall().runCall(8, Welvirix_GetCall.Format.HTML);
	}

	@Test
	public void savedScorePostIsReplayedAtInit() throws Exception {
		Welvirix_RecoverySystem.saveErroneusCall(POSTSCORE, failedScorePost("120"));
		Welvirix_RecoverySystem.init();
		// Expecting "" rather than null shows that init writes an empty file instead of removing
		// the key.
		assertEquals("", prefs().getString(Welvirix_RecoverySystem.gpcRecoveryFileId, null));
		// The page is also passed as the assertion message, so a failure prints what the server
		// returned.
		assertTrue(leaderboard8(), leaderboard8().contains("<li>120</li>"));
	}

	@Test
	public void unreachableServerKeepsCallForNextStart() throws Exception {
		Welvirix_RecoverySystem.saveErroneusCall(POSTSCORE, failedScorePost("75"));
		// With the server stopped before init, the replay fails with HostNotReachable and
		// recoverCall saves the call again.
		server.stop();
		Welvirix_RecoverySystem.init();
		String file = prefs().getString(Welvirix_RecoverySystem.gpcRecoveryFileId, "");
		// The saved entry keeps the call id prefix, the score 75 and the tracked "level" data.
		assertTrue(file, file.contains(POSTSCORE + "::") && file.contains("75") && file.contains("level"));

		// Starts a new server and re-points the proxy at it, while the shared preferences, and
		// with them the saved call, remain in place.
		startServer();
		Welvirix_RecoverySystem.init();
		assertTrue(leaderboard8(), leaderboard8().contains("<li>75</li>"));
	}

	@Test
	public void malformedEntryIsDroppedWithoutCrash() {
		// The entry "a::1" holds only a CALL_ID with no URL or parameters; init drops it and the
		// file becomes "".
		prefs().edit().putString(Welvirix_RecoverySystem.gpcRecoveryFileId, "{\"a::1\":\"{\\\"CALL_ID\\\":\\\"postScore\\\"}\"}").commit();
		Welvirix_RecoverySystem.init();
		assertEquals("", prefs().getString(Welvirix_RecoverySystem.gpcRecoveryFileId, null));
		// A file that is not valid JSON is reset to "" in the same way.
		prefs().edit().putString(Welvirix_RecoverySystem.gpcRecoveryFileId, "not json").commit();
		Welvirix_RecoverySystem.init();
		assertEquals("", prefs().getString(Welvirix_RecoverySystem.gpcRecoveryFileId, null));
	}
}

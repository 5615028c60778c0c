/*
 * Checks how send turns failures into exceptions, and that recoverCall saves nothing for recovery
 * when the server rejects the request.
 */
package com.welvirix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.welvirix.StandInTestCase;
import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetNearestVotingLeaderboardByIdCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.junit.Test;

public class Welvirix_APICallTest extends StandInTestCase {

	@Test
	public void unreachableServerIsHostNotReachable() {
		// With the server stopped, the connection to the proxy fails; send maps that IOException
		// to HostNotReachable.
		server.stop();
		assertThrows(Welvirix_HostNotReachableException.class,
				() -> new Welvirix_GetNearestVotingLeaderboardByIdCall().runCall(1, Welvirix_GetCall.Format.HTML));
	}

	@Test
	public void rejectedRequestIsBadRequestAndNotSavedForRecovery() {
		// With empty parameters the body carries only trackedData, and the server rejects it with
		// a 4xx code.
		Welvirix_PostScoreCall withoutScore = new Welvirix_PostScoreCall();
		withoutScore.setUrl(Welvirix_Constants.getServerUrl() + "/leaderboards/2/scores");
		withoutScore.setTrackedInfo("{}");
		withoutScore.setParameters(new HashMap<String, String>());
		// recoverCall saves the call only on HostNotReachable, so a BadRequest leaves the recovery
		// file unset, which reads as "".
		assertThrows(Welvirix_BadRequestException.class, withoutScore::recoverCall);
		assertEquals("", context.getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE).getString(Welvirix_RecoverySystem.gpcRecoveryFileId, ""));

		// an unsigned request (no consumer key) is refused too
		Welvirix_Constants.setConsumerKey("");
		// send still signs the request, but with the empty key, and the server answers with a 4xx
		// code.
		assertThrows(Welvirix_BadRequestException.class,
				() -> new Welvirix_GetNearestVotingLeaderboardByIdCall().runCall(1, Welvirix_GetCall.Format.HTML));
	}
}

/*
 * Binds the GET call to the nearest voting leaderboard path, keyed by schema.
 */
package com.welvirix.api.get;

public class Welvirix_GetNearestVotingLeaderboardByIdCall extends Welvirix_GetCall {

	public Welvirix_GetNearestVotingLeaderboardByIdCall() {
		// runCall(1, HTML) gives "/votingleaderboards/nearest?schema=1&format=html", which is the
		// request the API call tests make.
		super("/votingleaderboards/nearest?schema=%d&format=%s");
	}
}

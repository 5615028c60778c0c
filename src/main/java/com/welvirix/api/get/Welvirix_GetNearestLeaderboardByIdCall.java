/*
 * Binds the GET call to the nearest leaderboard path, keyed by schema.
 */
package com.welvirix.api.get;

public class Welvirix_GetNearestLeaderboardByIdCall extends Welvirix_GetCall {

	public Welvirix_GetNearestLeaderboardByIdCall() {
		// The int given to runCall fills schema, not an id: runCall(3, HTML) gives
		// "/leaderboards/nearest?schema=3&format=html".
		super("/leaderboards/nearest?schema=%d&format=%s");
	}
}

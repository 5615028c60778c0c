/*
 * Binds the GET call to the voting leaderboard hierarchy path of one id.
 */
package com.welvirix.api.get;

public class Welvirix_GetHierarchyVotingLeaderboardByIdCall extends Welvirix_GetCall {

	public Welvirix_GetHierarchyVotingLeaderboardByIdCall() {
		// The %d takes the id and %s the lowercased format, so runCall(3, HTML) gives
		// "/votingleaderboards/3/hierarchy?format=html".
		super("/votingleaderboards/%d/hierarchy?format=%s");
	}
}

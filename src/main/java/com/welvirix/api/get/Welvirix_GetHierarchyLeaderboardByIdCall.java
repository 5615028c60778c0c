/*
 * Binds the GET call to the leaderboard hierarchy path of one leaderboard id.
 */
package com.welvirix.api.get;

/**
 * runCall(8, HTML) asks "/leaderboards/8/hierarchy?format=html", and send then appends
 * "&clientId=" because the path already holds "?".
 */
public class Welvirix_GetHierarchyLeaderboardByIdCall extends Welvirix_GetCall {

	public Welvirix_GetHierarchyLeaderboardByIdCall() {
		super("/leaderboards/%d/hierarchy?format=%s");
	}
}

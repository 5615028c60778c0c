package com.welvirix.view;

// the manager of each value of the GPC_VIEWMANAGER extra
public class Welvirix_ViewManagerFactory {

	public static final int LEADERBOARD = 0;
	public static final int VOTINGLEADERBOARD = 1;

	public static Welvirix_ViewManager getManager(Welvirix_View view, int viewType) {
		if (viewType == VOTINGLEADERBOARD) {
			return new Welvirix_VotingLeaderboardViewManager(view);
		}
		return new Welvirix_LeaderboardViewManager(view);
	}
}

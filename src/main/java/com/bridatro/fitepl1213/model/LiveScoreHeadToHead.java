/*
 * Read-only view shared by regular and bonus head-to-head matchups, so that callers can handle
 * both kinds through one type.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.Wager;

public interface LiveScoreHeadToHead {
	int getBadgeId();
	int getId();
	int getFixtureWeekId();
	String getOpManagerFirstname();
	String getOpManagerLastname();
	String getOpponentName();
	int getOpponentPoints();
	int getTeamId();
	Wager getWager();
	
}

/*
 * Holds one head-to-head lobby challenge as ten strings, all passed to the constructor and read
 * through getters; nothing is parsed or checked here. The fields are package-private and not
 * final, so classes in this package can change them, though there are no setters.
 */
package com.bridatro.fitepl1213.model;

public class H2HLobbyChallenge {
	/**
	 * All ten parameters are Strings, so a swapped argument, such as last and first name, compiles
	 * without warning; badgeId comes fourth and mngrLastName comes before mngrFirstName.
	 */
	public H2HLobbyChallenge(String h2hLobbyId, String fixtureWeekId, String teamId,String badgeId,
			String name, String wager, String mngrLastName, String mngrFirstName, String mngrUserId, String fitCreditsWager) {
		this.h2hLobbyId = h2hLobbyId;
		this.fixtureWeekId = fixtureWeekId;
		this.teamId = teamId;
		this.badgeId = badgeId;
		this.name = name;
		this.wager = wager;
		this.mngrLastName = mngrLastName;
		this.mngrFirstName = mngrFirstName;
		this.mngrUserId = mngrUserId;
		this.fitCreditsWager = fitCreditsWager;
	}
	
	String h2hLobbyId;
	String fixtureWeekId;
	String teamId;
	String badgeId;
	String name;
	String wager;
	String mngrLastName;
	String mngrFirstName;
	String mngrUserId;
	String fitCreditsWager;
	
	/**
	 * The getter names differ from the fields: getH2HFixtureWeekId returns fixtureWeekId and the
	 * getMng getters return the mngr fields.
	 */
	public String getH2HLobbyId(){ return h2hLobbyId; }
	public String getH2HFixtureWeekId(){ return fixtureWeekId; }
	public String getTeamId(){ return teamId; }
	public String getBadgeId(){ return badgeId; }
	public String getName(){ return name; }
	public String getWager(){ return wager; }
	public String getMngLastName(){ return mngrLastName; }
	public String getMngFirstName(){ return mngrFirstName; }
	public String getMngUserId(){ return mngrUserId; }
	public String getFitCreditsWager(){ return fitCreditsWager; }

}

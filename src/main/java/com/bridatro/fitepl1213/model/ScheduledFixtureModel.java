package com.bridatro.fitepl1213.model;

import org.json.JSONObject;

/**
 * A fixture a transfer can be scheduled before: its teams and kick-off time.
 */
public class ScheduledFixtureModel implements BaseFixtureModel {
	private final String fixtureId;
	private final String hometeamId;
	private final String hometeamName;
	private final String awayteamId;
	private final String awayteamName;
	private final String fixtureblocktime;

	public ScheduledFixtureModel(JSONObject obj) {
		fixtureId = obj.optString("fixtureid");
		hometeamId = obj.optString("hometeamid");
		hometeamName = obj.optString("hometeamname");
		awayteamId = obj.optString("awayteamid");
		awayteamName = obj.optString("awayteamname");
		fixtureblocktime = obj.optString("fixtureblocktime");
	}

	public String getFixtureId() { return fixtureId; }
	public String getHometeamId() { return hometeamId; }
	public String getHometeamName() { return hometeamName; }
	public String getAwayteamId() { return awayteamId; }
	public String getAwayteamName() { return awayteamName; }
	public String getFixtureblocktime() { return fixtureblocktime; }

	@Override
	public boolean isFixtureHeader() {
		return false;
	}

	@Override
	public boolean isEmptyHeader() {
		return false;
	}
}

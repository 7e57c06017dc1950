package com.bridatro.fitepl1213.model;

import org.json.JSONObject;

/**
 * One of the user's teams in a competition (an entry of getUserTeams' "teams"). Missing keys give
 * "", and the transfer counts give "0".
 */
public class CompetitionTeamModel {

	private String teamid = "";
	private String teamname = "";
	private String badgeid = "";
	private String points = "";
	private String weekpoints = "";
	private String monthpoints = "";
	private String maxtransfers = "0";
	private String transfersused = "0";

	public CompetitionTeamModel(JSONObject obj) {
		if (null != obj) {
			teamid = obj.optString("teamid");
			teamname = obj.optString("teamname");
			badgeid = obj.optString("badgeid");
			points = obj.optString("points");
			weekpoints = obj.optString("weekpoints");
			monthpoints = obj.optString("monthpoints");
			maxtransfers = obj.optString("maxtransfers", "0");
			transfersused = obj.optString("transfersused", "0");
		}
	}

	public String getTeamid() {
		return teamid;
	}

	public String getTeamname() {
		return teamname;
	}

	public String getBadgeid() {
		return badgeid;
	}

	public String getPoints() {
		return points;
	}

	public String getWeekpoints() {
		return weekpoints;
	}

	public String getMonthpoints() {
		return monthpoints;
	}

	public String getMaxtransfers() {
		return maxtransfers;
	}

	public String getTransfersused() {
		return transfersused;
	}
}

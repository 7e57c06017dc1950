package com.bridatro.fitepl1213.model;

import org.json.JSONObject;

/**
 * One team of a competition's standings (getStandings' "current"). Missing keys give "".
 */
public class WorldChampionshipModel {

	private String userteamid = "";
	private String name = "";
	private String badgeid = "";
	private String firstname = "";
	private String lastname = "";
	private String points = "";

	public WorldChampionshipModel(JSONObject obj) {
		if (null != obj) {
			userteamid = obj.optString("userteamid");
			name = obj.optString("name");
			badgeid = obj.optString("badgeid");
			firstname = obj.optString("firstname");
			lastname = obj.optString("lastname");
			points = obj.optString("points");
		}
	}

	public String getUserteamid() {
		return userteamid;
	}

	public String getName() {
		return name;
	}

	public String getBadgeid() {
		return badgeid;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getPoints() {
		return points;
	}
}

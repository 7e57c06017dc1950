package com.bridatro.fitepl1213.model;

import org.json.JSONObject;

/**
 * One coming match of a player (the player form's "upcoming" list). Missing keys give "".
 */
public class UpcomingModel {

	private String date = "";
	private String opposition = "";
	private String location = "";

	public UpcomingModel(JSONObject obj) {
		if (null != obj) {
			date = obj.optString("date");
			opposition = obj.optString("opposition");
			location = obj.optString("location");
		}
	}

	public String getDate() {
		return date;
	}

	public String getOpposition() {
		return opposition;
	}

	/**
	 * Home or away.
	 */
	public String getLocation() {
		return location;
	}
}

package com.bridatro.fitepl1213.model;

import org.json.JSONObject;

/**
 * One past match of a player (the player form's "form" list). Missing keys give "", and a missing
 * "points" gives "0".
 */
public class FormModel {

	private String date = "";
	private String opposition = "";
	private String result = "";
	private String homescore = "";
	private String awayscore = "";
	private String points = "0";

	public FormModel(JSONObject obj) {
		if (null != obj) {
			date = obj.optString("date");
			opposition = obj.optString("opposition");
			result = obj.optString("result");
			homescore = obj.optString("homescore");
			awayscore = obj.optString("awayscore");
			points = obj.optString("points", "0");
		}
	}

	public String getDate() {
		return date;
	}

	public String getOpposition() {
		return opposition;
	}

	public String getResult() {
		return result;
	}

	public String getHomescore() {
		return homescore;
	}

	public String getAwayscore() {
		return awayscore;
	}

	public String getPoints() {
		return points;
	}
}

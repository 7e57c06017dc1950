package com.bridatro.fitepl1213.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One player as the server sends him (player list, team roster, transfer sides, fixture line-ups).
 * Every value is kept as the server's string; each key is the getter's name in lower case, e.g.
 * getTeamAbbr reads "teamabbr". A missing key gives "", except "captain" and "fixturepoints",
 * which give "0" because callers parse them as integers. A null object leaves every field null.
 */
public class PlayerModel implements BaseListModel, Serializable {

	private static final long serialVersionUID = 970127334930748958L;

	private String playerId;
	private String forename;
	private String surname;
	private String teamId;
	private String teamName;
	private String teamAbbr;
	private String position;
	private String status;
	private String value;
	private String points;
	private String weekPoints;
	private String form;
	private String captain;
	private String image;
	private String selection;
	private String fixturepoints;
	private String unavailable;
	private String starts;
	private String goals;
	private String assists;
	private String cleansheets;
	private String concedes;
	private String redcards;
	private String saves;
	private String pensmissed;
	private String highestValue;
	private String lowestValue;
	private String valueChangeAmount;
	private String valueChangeDirection;
	private String valueChangePercentage;

	public PlayerModel(JSONObject json) {
		if (json != null) {
			playerId = json.optString("playerid", "");
			forename = json.optString("forename", "");
			surname = json.optString("surname", "");
			teamId = json.optString("teamid", "");
			teamName = json.optString("teamname", "");
			teamAbbr = json.optString("teamabbr", "");
			position = json.optString("position", "");
			status = json.optString("status", "");
			value = json.optString("value", "");
			points = json.optString("points", "");
			weekPoints = json.optString("weekpoints", "");
			form = json.optString("form", "");
			captain = json.optString("captain", "0");
			image = json.optString("image", "");
			selection = json.optString("selection", "");
			fixturepoints = json.optString("fixturepoints", "0");
			unavailable = json.optString("unavailable", "");
			starts = json.optString("starts", "");
			goals = json.optString("goals", "");
			assists = json.optString("assists", "");
			cleansheets = json.optString("cleansheets", "");
			concedes = json.optString("concedes", "");
			redcards = json.optString("redcards", "");
			saves = json.optString("saves", "");
			pensmissed = json.optString("pensmissed", "");
			highestValue = json.optString("highestvalue", "");
			lowestValue = json.optString("lowestvalue", "");
			valueChangeAmount = json.optString("valuechangeamount", "");
			valueChangeDirection = json.optString("valuechangedirection", "");
			valueChangePercentage = json.optString("valuechangepercentage", "");
		}
	}

	/**
	 * A player row is never a section header.
	 */
	@Override
	public boolean isHeader() {
		return false;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getForename() {
		return forename;
	}

	public String getSurname() {
		return surname;
	}

	public String getTeamId() {
		return teamId;
	}

	public String getTeamName() {
		return teamName;
	}

	public String getTeamAbbr() {
		return teamAbbr;
	}

	/**
	 * "GK", "DEF", "MID" or "FOR".
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * "i" injured, "s" suspended, "d" doubtful, "m" moved; anything else is available.
	 */
	public String getStatus() {
		return status;
	}

	public String getValue() {
		return value;
	}

	public String getPoints() {
		return points;
	}

	public String getWeekPoints() {
		return weekPoints;
	}

	public String getForm() {
		return form;
	}

	/**
	 * "1" marks the captain.
	 */
	public String getCaptain() {
		return captain;
	}

	public String getImage() {
		return image;
	}

	/**
	 * "start" or "sub" in a fixture line-up.
	 */
	public String getSelection() {
		return selection;
	}

	public String getFixturepoints() {
		return fixturepoints;
	}

	/**
	 * "true" when the player can't be bought or sold.
	 */
	public String getUnavailable() {
		return unavailable;
	}

	public String getStarts() {
		return starts;
	}

	public String getGoals() {
		return goals;
	}

	public String getAssists() {
		return assists;
	}

	public String getCleansheets() {
		return cleansheets;
	}

	public String getConcedes() {
		return concedes;
	}

	public String getRedcards() {
		return redcards;
	}

	public String getSaves() {
		return saves;
	}

	public String getPensmissed() {
		return pensmissed;
	}

	public String getHighestValue() {
		return highestValue;
	}

	public String getLowestValue() {
		return lowestValue;
	}

	public String getValueChangeAmount() {
		return valueChangeAmount;
	}

	/**
	 * "u" up, "d" down; anything else is no change.
	 */
	public String getValueChangeDirection() {
		return valueChangeDirection;
	}

	public String getValueChangePercentage() {
		return valueChangePercentage;
	}
}

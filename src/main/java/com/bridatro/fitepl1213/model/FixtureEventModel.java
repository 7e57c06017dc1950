/*
 * Copies one fixture event from a JSON object into string fields for display and serialization:
 * the event and player ids, the player's name and position, a point value, a type and a time.
 * Every field stays text; nothing is parsed into numbers. FixtureModel builds these from its goal
 * arrays and sorts them into goals or assists by getType.
 */
package com.bridatro.fitepl1213.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Holder of data for display on fixture
 */
public class FixtureEventModel implements Serializable {

	private static final long serialVersionUID = 111127334930748957L;

	private String fixtureplayerpointid 		= "";
	/**
	 * Read as plain text like the other ids; nothing in this class resolves it to another event.
	 */
	private String parentfixtureplayerpointid 	= "";
	private String playerid 					= "";
	private String forename 					= "";
	private String surname 						= "";
	private String position 					= "";
	private String point 						= "";
	private String type 						= "";
	private String fixturetime 					= "";

	/**
	 * With a null object every field keeps its empty-string default. optString returns an empty
	 * string for a missing key, so absent keys never throw, and a present non-string value is
	 * stored as its text form, e.g. a numeric point 3 becomes "3".
	 */
	public FixtureEventModel(JSONObject obj) {
		if (null != obj) {
			setFixtureplayerpointid(obj.optString("fixtureplayerpointid"));
			setParentfixtureplayerpointid(obj.optString("parentfixtureplayerpointid"));
			setPlayerid(obj.optString("playerid"));
			setForename(obj.optString("forename"));
			setSurname(obj.optString("surname"));
			setPosition(obj.optString("position"));
			setPoint(obj.optString("point"));
			// FixtureModel compares this case-insensitively with "a" to file the event as an
			// assist; any other value, including an empty one, counts as a goal.
			setType(obj.optString("type"));
			setFixturetime(obj.optString("fixturetime"));

		}
	}

	public String getFixtureplayerpointid() {
		return fixtureplayerpointid;
	}

	public void setFixtureplayerpointid(String fixtureplayerpointid) {
		this.fixtureplayerpointid = fixtureplayerpointid;
	}

	public String getParentfixtureplayerpointid() {
		return parentfixtureplayerpointid;
	}

	public void setParentfixtureplayerpointid(String parentfixtureplayerpointid) {
		this.parentfixtureplayerpointid = parentfixtureplayerpointid;
	}

	public String getPlayerid() {
		return playerid;
	}

	public void setPlayerid(String playerid) {
		this.playerid = playerid;
	}

	public String getForename() {
		return forename;
	}

	public void setForename(String forename) {
		this.forename = forename;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFixturetime() {
		return fixturetime;
	}

	public void setFixturetime(String fixturetime) {
		this.fixturetime = fixturetime;
	}

}

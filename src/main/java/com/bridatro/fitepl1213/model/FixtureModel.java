/*
 * Parses one fixture from a JSON object into display strings (teams, scores, status, block, week,
 * bet link, match time) and four lists of home and away goal and assist events, and acts as an
 * ordinary match row among BaseMatchCentreModel entries. Most setters are private, so the
 * constructor is the only place those fields are filled; fixtureid, status, fixtureweekid and the
 * divider flag can still be changed afterwards. FixtureManager and Fixtures create these from
 * web-service responses.
 */
package com.bridatro.fitepl1213.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FixtureModel implements BaseMatchCentreModel, Serializable {

	private static final long serialVersionUID = 970127334930748957L;

	/**
	 * Ids, scores and times keep the response's raw text; nothing converts them, so an absent
	 * score is an empty string, not zero.
	 */
	private String fixtureid 		= "";
	private String hometeamid 		= "";
	private String hometeamname 	= "";
	private String hometeamabbr 	= "";
	private String awayteamid 		= "";
	private String awayteamname 	= "";
	private String awayteamabbr 	= "";
	private String hometeamscore 	= "";
	private String awayteamscore 	= "";
	private String status 			= "";
	private String fixtureblockid 	= "";
	private String fixtureblocktime = "";
	private String fixtureweekid 	= "";
	private String beturl 			= "";
	private String teamset 			= "";
	private String matchtime 		= "";

	/**
	 * Start empty and are only ever replaced by new non-null lists, so the getters never return
	 * null, even for a null object or missing arrays.
	 */
	private ArrayList<FixtureEventModel> homeGoals			= new ArrayList<FixtureEventModel>();
	private ArrayList<FixtureEventModel> awayGoals			= new ArrayList<FixtureEventModel>();
	private ArrayList<FixtureEventModel> homeAssists		= new ArrayList<FixtureEventModel>();
	private ArrayList<FixtureEventModel> awayAssists		= new ArrayList<FixtureEventModel>();

	/**
	 * Not read from JSON; false until setShowDivider changes it.
	 */
	private boolean showDivider								= false;
	
	public FixtureModel(JSONObject obj) {
		// A null object leaves every string empty and all four event lists empty.
		if (null != obj) {
			setFixtureid(obj.optString("fixtureid"));
			setHometeamid(obj.optString("hometeamid"));
			setHometeamname(obj.optString("hometeamname"));
			setHometeamabbr(obj.optString("hometeamabbr"));
			setAwayteamid(obj.optString("awayteamid"));
			setAwayteamname(obj.optString("awayteamname"));
			setAwayteamabbr(obj.optString("awayteamabbr"));
			setHometeamscore(obj.optString("hometeamscore"));
			setAwayteamscore(obj.optString("awayteamscore"));
			setStatus(obj.optString("status"));
			setFixtureblockid(obj.optString("fixtureblockid"));
			setFixtureblocktime(obj.optString("fixtureblocktime"));
			setFixtureweekid(obj.optString("fixtureweekid"));
			setBeturl(obj.optString("beturl"));
			setTeamset(obj.optString("teamset"));
			setMatchtime(obj.optString("matchtime"));
			
			
			// The "homegoals" array mixes goals and assists and the loop splits them; optJSONArray
			// gives null when the key is missing or not an array, and then both home lists keep
			// their empty defaults.
			JSONArray hg = obj.optJSONArray("homegoals");
			if (null != hg) {
				int hgLength = hg.length();
				ArrayList<FixtureEventModel> tempHg = new ArrayList<FixtureEventModel>();
				ArrayList<FixtureEventModel> tempHA = new ArrayList<FixtureEventModel>();
				for (int i = 0; i < hgLength; i++) {
					// optJSONObject gives null for an element that is not an object;
					// FixtureEventModel then keeps an empty type, so that element lands among the
					// goals.
					FixtureEventModel event = new FixtureEventModel(hg.optJSONObject(i));
					// Case-insensitive, so types "a", "A" and "" yield two assists and one goal.
					if(event.getType().equalsIgnoreCase("a")){
						tempHA.add(event);
					}else{
						tempHg.add(event);
					}
				}
				// Both lists are replaced whole, keeping the order of the JSON array.
				setHomeGoals(tempHg);
				setHomeAssists(tempHA);
			}
			
			// Same split as the home side, fed from "awaygoals" into the away lists.
			JSONArray ag = obj.optJSONArray("awaygoals");
			if (null != ag) {
				int agLength = ag.length();
				ArrayList<FixtureEventModel> tempAg = new ArrayList<FixtureEventModel>();
				ArrayList<FixtureEventModel> tempAA = new ArrayList<FixtureEventModel>();
				for (int i = 0; i < agLength; i++) {
					FixtureEventModel event = new FixtureEventModel(ag.optJSONObject(i));
					if(event.getType().equalsIgnoreCase("a")){
						tempAA.add(event);
					}else{
						tempAg.add(event);
					}
				}
				setAwayGoals(tempAg);
				setAwayAssists(tempAA);
			}
			
		}
	}

	public String getFixtureid() {
		return fixtureid;
	}

	public void setFixtureid(String fixtureid) {
		this.fixtureid = fixtureid;
	}

	public String getHometeamid() {
		return hometeamid;
	}

	private void setHometeamid(String hometeamid) {
		this.hometeamid = hometeamid;
	}

	public String getHometeamname() {
		return hometeamname;
	}

	private void setHometeamname(String hometeamname) {
		this.hometeamname = hometeamname;
	}

	public String getHometeamabbr() {
		return hometeamabbr;
	}

	private void setHometeamabbr(String hometeamabbr) {
		this.hometeamabbr = hometeamabbr;
	}

	public String getAwayteamid() {
		return awayteamid;
	}

	private void setAwayteamid(String awayteamid) {
		this.awayteamid = awayteamid;
	}

	public String getAwayteamname() {
		return awayteamname;
	}

	private void setAwayteamname(String awayteamname) {
		this.awayteamname = awayteamname;
	}

	public String getAwayteamabbr() {
		return awayteamabbr;
	}

	private void setAwayteamabbr(String awayteamabbr) {
		this.awayteamabbr = awayteamabbr;
	}

	public String getHometeamscore() {
		return hometeamscore;
	}

	private void setHometeamscore(String hometeamscore) {
		this.hometeamscore = hometeamscore;
	}

	public String getAwayteamscore() {
		return awayteamscore;
	}

	private void setAwayteamscore(String awayteamscore) {
		this.awayteamscore = awayteamscore;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFixtureblockid() {
		return fixtureblockid;
	}

	private void setFixtureblockid(String fixtureblockid) {
		this.fixtureblockid = fixtureblockid;
	}

	public String getFixtureblocktime() {
		return fixtureblocktime;
	}

	private void setFixtureblocktime(String fixtureblocktime) {
		this.fixtureblocktime = fixtureblocktime;
	}

	public String getFixtureweekid() {
		return fixtureweekid;
	}

	public void setFixtureweekid(String fixtureweekid) {
		this.fixtureweekid = fixtureweekid;
	}

	public String getBeturl() {
		return beturl;
	}

	private void setBeturl(String beturl) {
		this.beturl = beturl;
	}

	public String getTeamset() {
		return teamset;
	}

	private void setTeamset(String teamset) {
		this.teamset = teamset;
	}

	public String getMatchtime() {
		return matchtime;
	}

	private void setMatchtime(String matchtime) {
		this.matchtime = matchtime;
	}

	public ArrayList<FixtureEventModel> getHomeGoals() {
		return homeGoals;
	}

	private void setHomeGoals(ArrayList<FixtureEventModel> homeGoals) {
		this.homeGoals = homeGoals;
	}

	public ArrayList<FixtureEventModel> getAwayGoals() {
		return awayGoals;
	}

	private void setAwayGoals(ArrayList<FixtureEventModel> awayGoals) {
		this.awayGoals = awayGoals;
	}

	public ArrayList<FixtureEventModel> getHomeAssists() {
		return homeAssists;
	}

	private void setHomeAssists(ArrayList<FixtureEventModel> homeAssists) {
		this.homeAssists = homeAssists;
	}

	public ArrayList<FixtureEventModel> getAwayAssists() {
		return awayAssists;
	}

	private void setAwayAssists(ArrayList<FixtureEventModel> awayAssists) {
		this.awayAssists = awayAssists;
	}

	public boolean isShowDivider() {
		return showDivider;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * Fixture rows are neither block headers nor accas; FixtureAccaModel is the type that returns
	 * true from isAcca.
	 */
	@Override
	public boolean isFixtureBlockHeader() {
		return false;
	}

	@Override
	public boolean isAcca() {
		return false;
	}

}

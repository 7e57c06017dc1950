package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The credit competitions page of one type (a getCreditComps reply): the user's team and the
 * current, upcoming and previous competitions. Missing lists are read as empty.
 */
public class CreditCompsPageData {

	/**
	 * The user's team as the page header shows it.
	 */
	public static class TeamBrief {
		public final int badgeId;
		public final String teamName;
		public final String managerFirstName;
		public final String managerLastName;
		public final int points;
		public final int pointsThisWeek;
		public final String transfersUsed;
		public final String bank;

		TeamBrief(JSONObject obj) {
			badgeId = obj.optInt("badgeid");
			teamName = obj.optString("name");
			managerFirstName = obj.optString("mgrfirstname");
			managerLastName = obj.optString("mgrlastname");
			points = obj.optInt("points");
			pointsThisWeek = obj.optInt("pointsthisweek");
			transfersUsed = obj.optString("transfersused", "0");
			bank = obj.optString("bank");
		}
	}

	/**
	 * One competition in a list: entry fee, pot and places, and the user's part in it.
	 */
	public static class CreditCompSummary {
		public final int creditCompId;
		public final String name;
		public final int entry;
		public final int pot;
		public final int minPot;
		public final int maxPot;
		public final int prizePlaces;
		public final int numTeams;
		public final int maxTeams;
		public final String deadline;
		public final boolean isMember;
		public final boolean isClosed;
		public final int position;

		CreditCompSummary(JSONObject obj) {
			creditCompId = obj.optInt("creditcompid");
			name = obj.optString("name");
			entry = obj.optInt("entry");
			pot = obj.optInt("pot");
			minPot = obj.optInt("minpot");
			maxPot = obj.optInt("maxpot");
			prizePlaces = obj.optInt("prizeplaces");
			numTeams = obj.optInt("numteams");
			maxTeams = obj.optInt("maxteams");
			deadline = obj.optString("deadline");
			isMember = obj.optBoolean("ismember");
			isClosed = obj.optBoolean("isclosed");
			position = obj.optInt("position");
		}
	}

	public final TeamBrief team;
	public final ArrayList<CreditCompSummary> current;
	public final ArrayList<CreditCompSummary> upcoming;
	public final ArrayList<CreditCompSummary> previous;

	public CreditCompsPageData(String json) throws FiTWrongServerResponce {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject teamObj = obj.optJSONObject("team");
			team = teamObj == null ? null : new TeamBrief(teamObj);
			current = list(obj.optJSONArray("current"));
			upcoming = list(obj.optJSONArray("upcoming"));
			previous = list(obj.optJSONArray("previous"));
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("CreditCompsPageData.CreditCompsPageData(): wrong json format", e);
		}
	}

	private static ArrayList<CreditCompSummary> list(JSONArray arr) throws JSONException {
		ArrayList<CreditCompSummary> list = new ArrayList<CreditCompSummary>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			list.add(new CreditCompSummary(arr.getJSONObject(i)));
		}
		return list;
	}
}

package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mini league summary screen's data. team is null when the user has no team, minileague when
 * the team is in no league, and joinRequests when the user is not the league's chairman.
 */
public class MinileagueSummaryData {

	public static class MLTeam {
		public final String teamName;
		public final String managerFirstName;
		public final String managerLastName;
		public final int points;
		public final int pointsThisWeek;
		public final int maxTransfers;
		public final String transfersUsed;
		public final float bank;
		public final int badgeId;

		MLTeam(JSONObject obj) throws JSONException {
			teamName = obj.getString("name");
			managerFirstName = obj.optString("firstname");
			managerLastName = obj.optString("lastname");
			points = obj.optInt("points");
			pointsThisWeek = obj.optInt("pointsthisweek");
			maxTransfers = obj.optInt("maxtransfers");
			transfersUsed = obj.optString("transfersused", "0");
			bank = (float) obj.optDouble("bank", 0);
			badgeId = obj.optInt("badgeid", -1);
		}
	}

	public static class MLBrief {
		public final int minileagueId;
		public final String name;
		public final String chairmanFirstname;
		public final String chairmanLastname;
		public final boolean official;

		MLBrief(JSONObject obj) throws JSONException {
			minileagueId = obj.getInt("minileagueid");
			name = obj.getString("name");
			chairmanFirstname = obj.optString("firstname");
			chairmanLastname = obj.optString("lastname");
			official = obj.optString("official").equals("1");
		}
	}

	public static class MLStanding {
		/**
		 * "s" season, "m" month or "w" week.
		 */
		public final String type;
		public final String name;
		public final String position;

		MLStanding(JSONObject obj) throws JSONException {
			type = obj.getString("type");
			name = obj.optString("name");
			position = obj.optString("position");
		}
	}

	/**
	 * Takes the summary object, or a response whose "data" holds it.
	 */
	MinileagueSummaryData(String json) throws FiTWrongServerResponce {
		try {
			JSONObject root = new JSONObject(json);
			JSONObject obj = root.has("data") ? root.getJSONObject("data") : root;
			appType = obj.optString("apptype", "1");
			team = obj.has("team") ? new MLTeam(obj.getJSONObject("team")) : null;
			minileague = obj.has("minileague") ? new MLBrief(obj.getJSONObject("minileague")) : null;

			JSONArray jsonStandings = obj.optJSONArray("standings");
			if (jsonStandings != null) {
				for (int i = 0; i < jsonStandings.length(); i++) {
					standings.add(new MLStanding(jsonStandings.getJSONObject(i)));
				}
			}
			JSONArray jsonRequests = obj.optJSONArray("joinrequests");
			if (jsonRequests != null) {
				joinRequests = new ArrayList<MinileagueJoinRequest>();
				for (int i = 0; i < jsonRequests.length(); i++) {
					joinRequests.add(new MinileagueJoinRequest(jsonRequests.getJSONObject(i)));
				}
			} else {
				joinRequests = null;
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("MinileagueSummaryData.MinileagueSummaryData() wrong json format", e);
		}
	}

	public List<MinileagueJoinRequest> getJoinRequests() {
		return joinRequests;
	}

	/**
	 * Drops an answered request from the list.
	 */
	public void removeJoinRequest(int requestId) {
		if (joinRequests == null)
			return;
		for (Iterator<MinileagueJoinRequest> it = joinRequests.iterator(); it.hasNext();) {
			if (it.next().requestId == requestId)
				it.remove();
		}
	}

	public final String appType;
	public final MLTeam team;
	public final MLBrief minileague;
	public final List<MLStanding> standings = new ArrayList<MLStanding>();
	public final List<MinileagueJoinRequest> joinRequests;
}

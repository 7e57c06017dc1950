package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One credit competition (a getCreditComp reply): its name and prizes, and its teams in standing
 * order.
 */
public class CreditComp {

	public static class PrizeBrief {
		public final int position;
		public final int prize;

		PrizeBrief(JSONObject obj) {
			position = obj.optInt("position");
			prize = obj.optInt("prize");
		}
	}

	public static class CompBrief {
		public final String name;
		public final ArrayList<PrizeBrief> prizes = new ArrayList<PrizeBrief>();

		CompBrief(JSONObject obj) throws JSONException {
			name = obj.optString("name", null);
			JSONArray arr = obj.optJSONArray("prizes");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				prizes.add(new PrizeBrief(arr.getJSONObject(i)));
			}
		}
	}

	public static class TeamBrief {
		public final int teamId;
		public final int badgeId;
		public final String teamName;
		public final String managerFirstName;
		public final String managerLastName;
		public final int points;

		TeamBrief(JSONObject obj) {
			teamId = obj.optInt("teamid");
			badgeId = obj.optInt("badgeid");
			teamName = obj.optString("name");
			managerFirstName = obj.optString("mgrfirstname");
			managerLastName = obj.optString("mgrlastname");
			points = obj.optInt("points");
		}
	}

	public final CompBrief comp;
	public final ArrayList<TeamBrief> teams = new ArrayList<TeamBrief>();

	public CreditComp(String json) throws FiTWrongServerResponce {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject compObj = obj.optJSONObject("comp");
			comp = new CompBrief(compObj == null ? new JSONObject() : compObj);
			JSONArray arr = obj.optJSONArray("teams");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				teams.add(new TeamBrief(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("CreditComp.CreditComp(): wrong json format", e);
		}
	}
}

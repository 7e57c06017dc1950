package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.Wager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A team's head-to-heads in play, coming up, and requested by others or by the team itself.
 */
public class HeadtoheadCurrents {

	/**
	 * Fields every head-to-head entry carries; the opponent is the other team.
	 */
	public static class Challenge {
		public final int teamId;
		public final int fixtureWeekId;
		public final int badgeId;
		public final String opponentTeam;
		public final String managerFirstname;
		public final String managerLastname;
		public final Wager wager;
		public final String fitCreditsWager;

		Challenge(JSONObject obj) throws JSONException, FiTWrongServerResponce {
			teamId = Integer.parseInt(obj.getString("teamid"));
			fixtureWeekId = Integer.parseInt(obj.getString("fixtureweekid"));
			badgeId = Integer.parseInt(obj.getString("badgeid"));
			opponentTeam = obj.getString("name");
			managerFirstname = obj.getString("mgrfirstname");
			managerLastname = obj.getString("mgrlastname");
			wager = parseWager(obj.getString("wager"));
			fitCreditsWager = obj.optString("creditswager", "0");
		}
	}

	public static class CurrentChallenges extends Challenge {
		public final int challengerPoints;
		public final int opponentPoints;

		CurrentChallenges(JSONObject obj) throws JSONException, FiTWrongServerResponce {
			super(obj);
			challengerPoints = Integer.parseInt(obj.getString("challengerpoints"));
			opponentPoints = Integer.parseInt(obj.getString("opponentpoints"));
		}
	}

	public static class UpcomingChallenges extends Challenge {
		UpcomingChallenges(JSONObject obj) throws JSONException, FiTWrongServerResponce {
			super(obj);
		}
	}

	public static class ChallengeRequests extends Challenge {
		ChallengeRequests(JSONObject obj) throws JSONException, FiTWrongServerResponce {
			super(obj);
		}
	}

	/**
	 * The wager must be one of Wager's texts ("0.0" ... "1.0").
	 */
	static Wager parseWager(String text) throws FiTWrongServerResponce {
		for (Wager w : Wager.values()) {
			if (Wager.toString(w).equals(text))
				return w;
		}
		throw new FiTWrongServerResponce("HeadtoheadCurrents: wrong \"wager\" - " + text);
	}

	/**
	 * Takes the getHeadtoheadCurrents object; a missing list is read as empty.
	 */
	HeadtoheadCurrents(String json) throws FiTWrongServerResponce {
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray arr = optArray(obj, "currentchallenges");
			for (int i = 0; i < arr.length(); i++)
				currentChallenges.add(new CurrentChallenges(arr.getJSONObject(i)));
			arr = optArray(obj, "upcomingchallenges");
			for (int i = 0; i < arr.length(); i++)
				upcomingChallenges.add(new UpcomingChallenges(arr.getJSONObject(i)));
			arr = optArray(obj, "challengerequests");
			for (int i = 0; i < arr.length(); i++)
				otherChallengeRequests.add(new ChallengeRequests(arr.getJSONObject(i)));
			arr = optArray(obj, "ownchallengerequests");
			for (int i = 0; i < arr.length(); i++)
				ownChallengeRequests.add(new ChallengeRequests(arr.getJSONObject(i)));
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("HeadtoheadCurrents.HeadtoheadCurrents() wrong json format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("HeadtoheadCurrents.HeadtoheadCurrents() wrong json format", e);
		}
	}

	private static JSONArray optArray(JSONObject obj, String key) {
		JSONArray arr = obj.optJSONArray(key);
		return arr != null ? arr : new JSONArray();
	}

	public final List<CurrentChallenges> currentChallenges = new ArrayList<CurrentChallenges>();
	public final List<UpcomingChallenges> upcomingChallenges = new ArrayList<UpcomingChallenges>();
	public final List<ChallengeRequests> otherChallengeRequests = new ArrayList<ChallengeRequests>();
	public final List<ChallengeRequests> ownChallengeRequests = new ArrayList<ChallengeRequests>();
}

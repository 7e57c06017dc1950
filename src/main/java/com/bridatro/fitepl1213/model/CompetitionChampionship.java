package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A competition's standings: the current table ("current") and the past winners ("winner").
 * A missing list is empty.
 */
public class CompetitionChampionship {

	public final List<Current> current = new ArrayList<Current>();
	public final List<Winner> winner = new ArrayList<Winner>();

	public CompetitionChampionship(JSONObject object) throws FiTWrongServerResponce {
		try {
			JSONArray array = object.optJSONArray("current");
			for (int i = 0; array != null && i < array.length(); i++) {
				current.add(new Current(array.getJSONObject(i)));
			}
			array = object.optJSONArray("winner");
			for (int i = 0; array != null && i < array.length(); i++) {
				winner.add(new Winner(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("CompetitionChampionship wrong json format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("CompetitionChampionship wrong json format", e);
		}
	}

	/**
	 * A team in the current table, in table order.
	 */
	public static class Current {
		public final int teamId;
		public final int badgeId;
		public final String teamName;
		public final String firstName;
		public final String lastName;
		public final int points;
		public final float value;

		Current(JSONObject object) {
			teamId = Integer.parseInt(object.optString("userteamid", "0"));
			badgeId = Integer.parseInt(object.optString("badgeid", "0"));
			teamName = object.optString("name", "");
			firstName = object.optString("firstname", "");
			lastName = object.optString("lastname", "");
			points = Integer.parseInt(object.optString("points", "0"));
			value = Float.parseFloat(object.optString("value", "0"));
		}
	}

	/**
	 * The winner of one past period (a week or a month).
	 */
	public static class Winner {
		public final String period;
		public final int badgeId;
		public final String teamName;
		public final String firstName;
		public final String secondName;
		public final int points;
		public final float value;

		Winner(JSONObject object) {
			period = object.optString("period", "");
			badgeId = Integer.parseInt(object.optString("badgeid", "0"));
			teamName = object.optString("name", "");
			firstName = object.optString("firstname", "");
			secondName = object.optString("lastname", "");
			points = Integer.parseInt(object.optString("points", "0"));
			value = Float.parseFloat(object.optString("value", "0"));
		}
	}
}

package com.bridatro.fitepl1213.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A manager's profile: details, teams per competition and trophies. Flags read "1" for true.
 */
public class ManagerData {

	public static class Team {
		public final int teamId;
		public final String name;
		public final int badgeId;
		public final int points;

		Team(JSONObject obj) throws JSONException {
			teamId = obj.getInt("teamid");
			name = obj.getString("name");
			badgeId = obj.optInt("badgeid", -1);
			points = obj.optInt("points");
		}
	}

	public static class Comp {
		public final int compid;
		/**
		 * 1 domestic, 2 European, 3 and 4 international.
		 */
		public final int type;
		public final String name;
		public final List<Team> teams = new ArrayList<Team>();

		Comp(JSONObject obj) throws JSONException {
			compid = obj.getInt("compid");
			type = obj.getInt("type");
			name = obj.getString("name");
			JSONArray jsonTeams = obj.optJSONArray("teams");
			if (jsonTeams != null) {
				for (int i = 0; i < jsonTeams.length(); i++) {
					teams.add(new Team(jsonTeams.getJSONObject(i)));
				}
			}
		}
	}

	/**
	 * One trophy; parcelled to the trophy list screen.
	 */
	public static class Trophie implements Parcelable {
		/**
		 * mini_wk, mini_mon, quiz, fc, or a cabinet trophy type.
		 */
		public final String type;
		public final String appType;
		public final String season;
		public final String teamName;
		public final String competition;
		public final String result;

		Trophie(JSONObject obj) throws JSONException {
			type = obj.getString("type");
			appType = obj.optString("apptype");
			season = obj.optString("season");
			teamName = obj.optString("teamname");
			competition = obj.optString("competition");
			result = obj.optString("result");
		}

		private Trophie(Parcel in) {
			type = in.readString();
			appType = in.readString();
			season = in.readString();
			teamName = in.readString();
			competition = in.readString();
			result = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(type);
			dest.writeString(appType);
			dest.writeString(season);
			dest.writeString(teamName);
			dest.writeString(competition);
			dest.writeString(result);
		}

		public static final Parcelable.Creator<Trophie> CREATOR = new Parcelable.Creator<Trophie>() {
			@Override
			public Trophie createFromParcel(Parcel in) {
				return new Trophie(in);
			}

			@Override
			public Trophie[] newArray(int size) {
				return new Trophie[size];
			}
		};
	}

	/**
	 * Takes the manager object, or a response whose "data" holds it.
	 */
	public ManagerData(String json) throws FiTWrongServerResponce {
		try {
			JSONObject root = new JSONObject(json);
			JSONObject obj = root.has("data") ? root.getJSONObject("data") : root;
			firstName = obj.getString("firstname");
			lastName = obj.getString("lastname");
			image = obj.optString("image");
			age = String.valueOf(obj.optInt("age", 0));
			supports = obj.optString("supports");
			joined = obj.optString("joined");
			unread = obj.optInt("unread");
			level = obj.optInt("level");
			euroLevel = obj.optInt("eurolevel");
			interLevel = obj.optInt("interlevel");
			isMine = obj.optString("ismine").equals("1");
			isBlocked = obj.optString("blocked").equals("1");
			isCoach = obj.optString("coach").equals("1");
			isChairman = obj.optString("chairman").equals("1");

			JSONArray jsonComps = obj.optJSONArray("comps");
			if (jsonComps != null) {
				for (int i = 0; i < jsonComps.length(); i++) {
					comps.add(new Comp(jsonComps.getJSONObject(i)));
				}
			}
			JSONArray jsonTrophies = obj.optJSONArray("trophies");
			if (jsonTrophies != null) {
				for (int i = 0; i < jsonTrophies.length(); i++) {
					trophies.add(new Trophie(jsonTrophies.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("ManagerData.ManagerData() wrong json format", e);
		}
	}

	public final String firstName;
	public final String lastName;
	public final String image;
	public final String age;
	public final String supports;
	public final String joined;
	public final int unread;
	public final int level;
	public final int euroLevel;
	public final int interLevel;
	public final boolean isMine;
	public final boolean isBlocked;
	public final boolean isCoach;
	public final boolean isChairman;
	public final List<Comp> comps = new ArrayList<Comp>();
	public final List<Trophie> trophies = new ArrayList<Trophie>();
}

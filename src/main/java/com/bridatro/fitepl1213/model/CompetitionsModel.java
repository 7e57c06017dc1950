package com.bridatro.fitepl1213.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The competitions page (getCompetitions): the user's team and the seasonal, monthly and weekly
 * competitions it stands in. Missing keys give "", and a group without "comps" has null comps.
 */
public class CompetitionsModel {

	private String apptype = "";
	private CompetitionsModelTeam team;
	private CompetitionsModelComp seasonal;
	private CompetitionsModelComp monthly;
	private CompetitionsModelComp weekly;

	public CompetitionsModel(JSONObject obj) {
		if (null != obj) {
			apptype = obj.optString("apptype");
			team = new CompetitionsModelTeam(obj.optJSONObject("team"));
			seasonal = new CompetitionsModelComp(obj.optJSONObject("seasonal"));
			monthly = new CompetitionsModelComp(obj.optJSONObject("monthly"));
			weekly = new CompetitionsModelComp(obj.optJSONObject("weekly"));
		}
	}

	public String getApptype() {
		return apptype;
	}

	public CompetitionsModelTeam getTeam() {
		return team;
	}

	public CompetitionsModelComp getSeasonal() {
		return seasonal;
	}

	public CompetitionsModelComp getMonthly() {
		return monthly;
	}

	public CompetitionsModelComp getWeekly() {
		return weekly;
	}

	/**
	 * The user's team as the competitions page shows it.
	 */
	public static class CompetitionsModelTeam {

		private String name = "";
		private String badgeid = "";
		private String mgrfirstname = "";
		private String mgrlastname = "";
		private String points = "";
		private String pointsthisweek = "";
		private String maxtransfers = "0";
		private String transfersused = "0";
		private String bank = "";

		CompetitionsModelTeam(JSONObject obj) {
			if (null != obj) {
				name = obj.optString("name");
				badgeid = obj.optString("badgeid");
				mgrfirstname = obj.optString("mgrfirstname");
				mgrlastname = obj.optString("mgrlastname");
				points = obj.optString("points");
				pointsthisweek = obj.optString("pointsthisweek");
				maxtransfers = obj.optString("maxtransfers", "0");
				transfersused = obj.optString("transfersused", "0");
				bank = obj.optString("bank");
			}
		}

		public String getName() {
			return name;
		}

		public String getBadgeid() {
			return badgeid;
		}

		public String getMgrfirstname() {
			return mgrfirstname;
		}

		public String getMgrlastname() {
			return mgrlastname;
		}

		public String getPoints() {
			return points;
		}

		public String getPointsthisweek() {
			return pointsthisweek;
		}

		public String getMaxtransfers() {
			return maxtransfers;
		}

		public String getTransfersused() {
			return transfersused;
		}

		public String getBank() {
			return bank;
		}
	}

	/**
	 * One group of competitions (seasonal, monthly or weekly).
	 */
	public static class CompetitionsModelComp {

		private ArrayList<CompetitionsModelComps> comps;

		CompetitionsModelComp(JSONObject obj) {
			JSONArray array = (obj == null) ? null : obj.optJSONArray("comps");
			if (array != null) {
				comps = new ArrayList<CompetitionsModelComps>();
				for (int i = 0; i < array.length(); i++) {
					comps.add(new CompetitionsModelComps(array.optJSONObject(i)));
				}
			}
		}

		public ArrayList<CompetitionsModelComps> getComps() {
			return comps;
		}
	}

	/**
	 * One competition and the team's place in it.
	 */
	public static class CompetitionsModelComps {

		private String compid = "";
		private String name = "";
		private String position = "";
		private String trophytype = "";

		CompetitionsModelComps(JSONObject obj) {
			if (null != obj) {
				compid = obj.optString("compid");
				name = obj.optString("name");
				position = obj.optString("position");
				trophytype = obj.optString("trophytype");
			}
		}

		public String getCompid() {
			return compid;
		}

		public String getName() {
			return name;
		}

		public String getPosition() {
			return position;
		}

		/**
		 * The trophy image's kind, e.g. "lge", "lge_mon", "lge_wk".
		 */
		public String getTrophytype() {
			return trophytype;
		}
	}
}

package com.bridatro.fitepl1213.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One competition of getUserTeams with the user's teams in it. The name comes from "comp", as
 * UserCompsBrief reads it. Missing keys give "" and no teams.
 */
public class CompetitionModel {

	private String compid = "";
	private String compname = "";
	private String comptypeid = "";
	private ArrayList<CompetitionTeamModel> teams = new ArrayList<CompetitionTeamModel>();

	public CompetitionModel(JSONObject obj) {
		if (null != obj) {
			compid = obj.optString("compid");
			compname = obj.optString("comp");
			comptypeid = obj.optString("comptypeid");
			JSONArray teamsArray = obj.optJSONArray("teams");
			if (teamsArray != null) {
				for (int i = 0; i < teamsArray.length(); i++) {
					teams.add(new CompetitionTeamModel(teamsArray.optJSONObject(i)));
				}
			}
		}
	}

	public String getCompid() {
		return compid;
	}

	public String getCompname() {
		return compname;
	}

	public String getComptypeid() {
		return comptypeid;
	}

	public ArrayList<CompetitionTeamModel> getTeams() {
		return teams;
	}
}

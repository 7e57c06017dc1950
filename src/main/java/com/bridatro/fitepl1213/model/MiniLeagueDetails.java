/*
 * Parses a full mini-league response, a root JSON object with header fields and a "teams" array,
 * into final fields plus an ordered team list and a lookup map keyed by team id. Any missing key,
 * wrong root type or non-numeric id aborts construction with FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MiniLeagueDetails {
	MiniLeagueDetails(String jsonString) throws FiTWrongServerResponce {
		JSONTokener jsonRoot = new JSONTokener(jsonString);
		try {
			// The root must be a JSON object; an array or plain value causes ClassCastException,
			// wrapped below.
			JSONObject jsonObject = (JSONObject) jsonRoot.nextValue();
			this.miniLeagueId = Integer.parseInt( jsonObject.getString("minileagueid"));
			this.userId = Integer.parseInt(jsonObject.getString("userid"));
			this.firstName = jsonObject.getString("firstname");
			this.lastName = jsonObject.getString("lastname");
			this.miniLeagueName = jsonObject.getString("name");
			// optString returns "" for a missing key, so official is true only when the value
			// reads "official", ignoring case.
			this.official = jsonObject.optString("official").equalsIgnoreCase("official");
			
			JSONArray jsonPlayers = jsonObject.getJSONArray("teams");
			
			int playersCount = jsonPlayers.length();
			teams = new ArrayList<MiniLeaguesTeams>(playersCount);
			// Both collections are sized to the team count; a repeated teamId leaves both entries
			// in the list but only the later one in the map.
			teamsForId = new HashMap<Integer, MiniLeaguesTeams>(playersCount);
			for (int i = 0; i < playersCount; i++) {
				jsonObject = jsonPlayers.getJSONObject(i);
				MiniLeaguesTeams team = new MiniLeaguesTeams(jsonObject);
				teamsForId.put(team.teamId, team);
				teams.add(team);
			}
		}
		catch (JSONException e) {
			throw new FiTWrongServerResponce("MiniLeagueDetails.MiniLeagueDetails() get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("MiniLeagueDetails.MiniLeagueDetails() get json data in wrong format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("MiniLeagueDetails.MiniLeagueDetails() get json data in wrong format", e);
		}
	}
	public final int miniLeagueId;
	public final int userId;
	public final String firstName;
	public final String lastName;
	public final String miniLeagueName;
	public final boolean official;
	public final ArrayList<MiniLeaguesTeams> teams;
	public final HashMap<Integer, MiniLeaguesTeams> teamsForId;
	/**
	 * Returns null when no parsed team has that id.
	 */
	public MiniLeaguesTeams getMiniLeaguesTeamsForId(int Id) {
		return teamsForId.get(Id);
	}
}

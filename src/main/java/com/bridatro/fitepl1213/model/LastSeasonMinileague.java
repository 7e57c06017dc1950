package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mini league from last season that can be resumed. The id is also the league's PIN.
 */
public class LastSeasonMinileague {
	public LastSeasonMinileague(JSONObject obj) throws FiTWrongServerResponce {
		try {
			minileagueId = obj.getString("minileagueid");
			name = obj.getString("name");
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("LastSeasonMinileague.LastSeasonMinileague() wrong json object format", e);
		}
	}

	public final String minileagueId;
	public final String name;
}

package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A team's finished head-to-heads, from a JSON array.
 */
public class HeadtoheadResults {
	HeadtoheadResults(String json) throws FiTWrongServerResponce {
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				HeadtoheadResult result = new HeadtoheadResult(arr.getJSONObject(i));
				headtoheadResults.add(result);
				if (result.result == CompetitionResult.WIN) won++;
				else if (result.result == CompetitionResult.LOSE) lost++;
				else draw++;
			}
			played = headtoheadResults.size();
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("HeadtoheadResults.HeadtoheadResults() wrong json format", e);
		}
	}

	public final List<HeadtoheadResult> headtoheadResults = new ArrayList<HeadtoheadResult>();
	// Counts over the results above
	public int played, won, draw, lost;
}

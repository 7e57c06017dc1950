package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data of the competitions page (a getCompetitions reply): its "overall" competition.
 */
public class CompetitionPageData {

	public final CompBrief overall;

	public CompetitionPageData(String json) throws FiTWrongServerResponce {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject overallObj = obj.optJSONObject("overall");
			overall = overallObj == null ? null : new CompBrief(overallObj);
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("CompetitionPageData.CompetitionPageData(): wrong json format", e);
		}
	}

	/**
	 * A competition's id and its banner images. Missing keys give 0 and "".
	 */
	public static class CompBrief {
		public final int compId;
		public final String bannerImage;
		public final String fullImage;

		public CompBrief(JSONObject object) {
			compId = object.optInt("compid");
			bannerImage = object.optString("bannerimage", "");
			fullImage = object.optString("fullimage", "");
		}
	}
}

package com.bridatro.fitepl1213.model;

import org.json.JSONObject;

/**
 * Data of the competitions page.
 */
public class CompetitionPageData {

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

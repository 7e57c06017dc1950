package com.bridatro.fitepl1213.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A market's home, draw and away selections for one fixture; each is null when not offered.
 */
public class AccaMarketFixtureModel implements Serializable {

	private static final long serialVersionUID = 970124434930748960L;

	private final String fixtureid;
	private final AccaOddsModel home;
	private final AccaOddsModel draw;
	private final AccaOddsModel away;

	public AccaMarketFixtureModel(JSONObject obj) {
		fixtureid = obj.optString("fixtureid");
		home = obj.has("home") ? new AccaOddsModel(obj.optJSONObject("home")) : null;
		draw = obj.has("draw") ? new AccaOddsModel(obj.optJSONObject("draw")) : null;
		away = obj.has("away") ? new AccaOddsModel(obj.optJSONObject("away")) : null;
	}

	public String getFixtureid() {
		return fixtureid;
	}

	public AccaOddsModel getHome() {
		return home;
	}

	public AccaOddsModel getDraw() {
		return draw;
	}

	public AccaOddsModel getAway() {
		return away;
	}
}

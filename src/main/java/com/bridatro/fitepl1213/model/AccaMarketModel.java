package com.bridatro.fitepl1213.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One betting market of a game week: its name and odds per fixture id. It starts inactive; the
 * match centre makes one market active at a time.
 */
public class AccaMarketModel {
	private final String name;
	private final Map<String, AccaMarketFixtureModel> fixtures = new HashMap<String, AccaMarketFixtureModel>();
	private boolean activeMarket;

	public AccaMarketModel(JSONObject obj) {
		name = obj.optString("name");
		JSONArray arr = obj.optJSONArray("fixtures");
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject fixture = arr.optJSONObject(i);
				if (fixture != null) {
					AccaMarketFixtureModel model = new AccaMarketFixtureModel(fixture);
					fixtures.put(model.getFixtureid(), model);
				}
			}
		}
	}

	public String getName() {
		return name;
	}

	public Map<String, AccaMarketFixtureModel> getFixtures() {
		return fixtures;
	}

	public boolean isActiveMarket() {
		return activeMarket;
	}

	public void setActiveMarket(boolean activeMarket) {
		this.activeMarket = activeMarket;
	}
}

/*
 * Wraps the FixtureModel rows for one fixture week, built from either a raw response string or an
 * already parsed JSON array. The list is final and set in every constructor path that returns
 * normally, and a JSON null response gives an empty list. Parse errors and input that is not an
 * array become FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Fixtures {

	public final List<FixtureModel> fixtures;

	Fixtures(String rawResponce) throws FiTWrongServerResponce {
		JSONTokener tokener = new JSONTokener(rawResponce);
		try {
			Object next_value = tokener.nextValue();
			// A literal null response gives an empty list rather than an error; anything else must
			// be an array, or the cast throws ClassCastException, rewrapped below.
			if (!next_value.equals(JSONObject.NULL)) {
				JSONArray original_array = (JSONArray) next_value;
				int fixtures_amount = original_array.length();
				fixtures = new ArrayList<FixtureModel>(fixtures_amount);
				for (int i = 0; i < fixtures_amount; i++) {
					// getJSONObject throws for any element that is not an object, so one bad entry
					// fails the whole list, unlike FixtureModel's own lenient field parsing.
					JSONObject fixtureJsonObject = original_array.getJSONObject(i);
					fixtures.add(new FixtureModel(fixtureJsonObject));
				}

			} else {
				fixtures = new ArrayList<FixtureModel>();
			}

		} catch (JSONException e) {
			throw new FiTWrongServerResponce("Fixtures.Fixtures() "
					+ "get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce(
					"Fixtures.Fixtures() get json data in wrong format", e);
		}
	}
	
	/**
	 * Same loop with no null check, so callers must pass a non-null array.
	 */
	Fixtures(JSONArray original_array) throws FiTWrongServerResponce {
		try {
			int fixtures_amount = original_array.length();
			fixtures = new ArrayList<FixtureModel>(fixtures_amount);
			for(int i = 0; i < fixtures_amount; i++){
				JSONObject fixtureJsonObject = original_array.getJSONObject(i);
				fixtures.add(new FixtureModel(fixtureJsonObject));
			}
			
		}catch (JSONException e) {
			throw new FiTWrongServerResponce("Fixtures.Fixtures() get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce(
					"Fixtures.Fixtures() get json data in wrong format", e);
		}
	}

}

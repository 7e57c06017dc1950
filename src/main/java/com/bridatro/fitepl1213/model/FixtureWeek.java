/*
 * One gameweek entry parsed from JSON: its id, stage, start and end day as text, and a
 * current-week flag. FixtureManager keeps a list of these and derives the current, first and last
 * gameweek and the season years from it. Every field is final and required; a missing or badly
 * formed one throws FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class FixtureWeek {
	
	
	public final int fixtureWeekId;
	public final int stage;
	public final String startDay;
	public final String endDay;
	public final boolean isCurrentWeek;
	
	FixtureWeek(JSONObject object) throws FiTWrongServerResponce {
		try {
			// Ids arrive as text and are parsed with parseInt, so "12" works while "12.0" or ""
			// fails.
			fixtureWeekId = Integer.parseInt(object.getString("fixtureweekid"));
			stage = Integer.parseInt(object.getString("stage"));
			startDay = object.getString("startday");
			endDay = object.getString("endday");
			String value = object.getString("currentweek");
			// Only "1" or "0" is accepted; any other value throws.
			if("1".equals(value)) isCurrentWeek = true;
			else if("0".equals(value)) isCurrentWeek = false;
			else throw new FiTWrongServerResponce("FixtureWeek.FixtureWeek() wrong json "
					+ "object format: currentweek = "+value);
			
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("FixtureWeek.FixtureWeek() wrong json "
					+ "object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("FixtureWeek.FixtureWeek() wrong json "
					+ "object format", e);
		}
	}
}

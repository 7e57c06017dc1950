/*
 * Process-wide cache of fixture data built from web-service JSON: the list of fixture weeks with
 * derived gameweek bounds and season years, match info keyed by fixture id, and week fixture lists
 * keyed by week id. Callers feed raw responses to the update methods and then read through the
 * getters; firstGameweekInStage needs updateFixtureWeeks to have run first. The lazily created
 * singleton registers itself with SingletonHolder, and resetNormal clears the static reference so
 * the next getInsatnce builds a fresh instance. Badly formed responses surface as
 * FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.SingletonHolder;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * Keeps and provides access to information from fixtures ws
 *
 */
public class FixtureManager implements Resetable {
	
	/**
	 * volatile so the double-checked locking in getInsatnce hands other threads a fully
	 * constructed instance.
	 */
	private static volatile FixtureManager self;
	
	private ArrayList<FixtureWeek> fixtureWeeks;
	private HashMap<Integer, FixtureModel> matchInfoMap;
	private HashMap<Integer, Fixtures> fixtures;
	/**
	 * Stays -1 until a non-empty week list has been parsed; resetNormal restores it.
	 */
	private int currentGameweek = - 1;
	private int minGameweek = 0;
	private int maxGameweek = 0;
	private int compType = 1;
	private String firstYear;
	private String secondYear;
	
	private FixtureManager() {
		matchInfoMap = new HashMap<Integer, FixtureModel>();
		fixtures = new HashMap<Integer, Fixtures>();

		// Runs once per instance, inside the lock taken in getInsatnce.
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	public static FixtureManager getInsatnce() {
		if (self == null) {
			synchronized (FixtureManager.class) {
				if (self == null) self = new FixtureManager();
			}
		}
		return self;
	}
	
	/**
	 * the method set list of fixtures weeks for current competition
	 * 
	 * @param json_response
	 * @throws FiTWrongServerResponce
	 */
	public void updateFixtureWeeks(String json_response) throws FiTWrongServerResponce {
		
		JSONTokener json_tokener = new JSONTokener(json_response);
		JSONObject json_object;
		try {
			json_object = (JSONObject) json_tokener.nextValue();
			JSONArray weeks = json_object.getJSONArray("weeks");
			// Set before the weeks are parsed, so a later failure on a bad week still leaves the
			// new type in place.
			compType = Integer.parseInt(json_object.getString("type"));
			int weeks_amount = weeks.length();
			ArrayList<FixtureWeek> parsedWeeks = new ArrayList<FixtureWeek>(weeks_amount);
			for (int i = 0; i < weeks_amount; i++) {
				JSONObject week_json_object = weeks.getJSONObject(i);
				FixtureWeek week = new FixtureWeek(week_json_object);
				parsedWeeks.add(week);
			}
			// Assigned only after every week has parsed, so a failure keeps the previous list.
			fixtureWeeks = parsedWeeks;
			// An empty "weeks" array stores an empty list but leaves the current week, bounds and
			// years at their earlier values.
			if (fixtureWeeks.size() > 0) {
				// Defaults to 1 when no week is flagged; with weeks 1 to 38 and week 12 flagged,
				// the first flagged week, 12, wins.
				currentGameweek = 1;
				for (FixtureWeek fw : fixtureWeeks) {
					if (fw.isCurrentWeek) {
						currentGameweek = fw.fixtureWeekId;
						break;
					}
				}
				// Bounds come from the first and last entries, so they assume the list is in week
				// order; the years are the first four characters of startDay, which must be at
				// least that long or substring throws.
				minGameweek = fixtureWeeks.get(0).fixtureWeekId;
				firstYear = fixtureWeeks.get(0).startDay.substring(0, 4);
				maxGameweek = fixtureWeeks.get(fixtureWeeks.size() - 1).fixtureWeekId;
				secondYear = fixtureWeeks.get(fixtureWeeks.size() - 1).startDay.substring(0, 4);
			}

		} catch (JSONException e) {
			throw new FiTWrongServerResponce("FixtureManager.updateFixtureWeeks() "
					+ "get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("FixtureManager.updateFixtureWeeks() "
					+ "get json data in wrong format", e);
		}

	}

	/**
	 * Gets already stored list of fixtures weeks
	 * 
	 * @return A list of FixtureWeek objects
	 */
	public List<FixtureWeek> getFixtureWeeks() {
		return fixtureWeeks;
	}
	
	/**
	 * Extracts information about the given fixture and store it
	 * 
	 * @param jsonString
	 * @param fixtureid
	 * @throws FiTWrongServerResponce
	 */
	public void updateMatchInfo(String jsonString, int fixtureid) throws FiTWrongServerResponce {
		
		if (fixtureid < 0) {
			throw new IllegalArgumentException("FixtureManager.updateMatchInfo() "
					+ "get wrong fixtureId: fixtureId = " + fixtureid);
		}
		
		JSONTokener json_tokener = new JSONTokener(jsonString);
		
		JSONObject json_object;
		try {
			json_object = (JSONObject) json_tokener.nextValue();
			FixtureModel matchinfo = new FixtureModel(json_object);
			// A later update for the same fixture id replaces the earlier entry.
			if (matchInfoMap.containsKey(fixtureid))
				matchInfoMap.remove(fixtureid);

			matchInfoMap.put(fixtureid, matchinfo);
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("FixtureManager.updateMatchInfo() "
					+ "get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("FixtureManager.updateMatchInfo() "
					+ "get json data in wrong format", e);
		}
	}

	/**
	 * Get stored fixture match info for the given fixture
	 * 
	 * @param fixtureId
	 * @return
	 */
	public FixtureModel getMatchInfo(int fixtureId) {
		if (fixtureId < 0) { throw new IllegalArgumentException("FixtureManager.getMatchInfo() "
				+ "get wrong fixtureId: fixtureId = " + fixtureId); }
		// Returns null for a fixture id that was never updated.
		return matchInfoMap.get(fixtureId);
	}

	/**
	 * Updates fixture translation info
	 * 
	 * @param jsonString
	 * @param fixtureWeekId
	 * @throws FiTWrongServerResponce
	 */
	public void updateFixtures(String jsonString, int fixtureWeekId) throws FiTWrongServerResponce {
		if (fixtureWeekId < 0) { throw new IllegalArgumentException("FixtureManager.updateFixtures() "
				+ "get wrong fixtureWeekId: fixtureWeekId = " + fixtureWeekId); }

		// The whole response is parsed before the map is touched, so a failed parse keeps the
		// stored entry for that week.
		Fixtures matchinfo = new Fixtures(jsonString);
		if (fixtures.containsKey(fixtureWeekId))
			fixtures.remove(fixtureWeekId);

		fixtures.put(fixtureWeekId, matchinfo);
	}

	/**
	 * Gets stored fixture translation info for all fixtures in given fixtureWeek
	 * 
	 * @param fixtureWeekId
	 * @return
	 */
	public Fixtures getFixtures(int fixtureWeekId) {
		if (fixtureWeekId < 0) { throw new IllegalArgumentException("FixtureManager.getFixtures() "
				+ "get wrong fixtureWeekId: fixtureWeekId = " + fixtureWeekId); }
		return fixtures.get(fixtureWeekId);
	}

	/**
	 * Gets competition-type regarding current competition
	 * 
	 * @return
	 */
	public int getCompType() {
		return compType;
	}

	public int getMinGameweek() {
		return minGameweek;
	}

	public int getMaxGameweek() {
		return maxGameweek;
	}

	public int getCurrentGameweek() {
		return currentGameweek;
	}

	public String getFirstYear() {
		return firstYear;
	}

	public String getSecondYear() {
		return secondYear;
	}

	/**
	 * 
	 * @param stage
	 * @return gameweek in which given stage starts
	 */
	public int firstGameweekInStage(int stage) {
		// Needs updateFixtureWeeks to have run, since fixtureWeeks is null before that; returns
		// the first week in list order whose stage matches, else 1.
		for (FixtureWeek fw : fixtureWeeks) {
			if (fw.stage == stage) { return fw.fixtureWeekId; }
		}
		return 1;
	}

	/**
	 * 
	 * @param gameweek
	 * @return stage in which given gameweek is
	 */
	public int stageForGameweek(int gameweek) {
		// Before any week list is loaded, or for a gameweek not in it, stage 1 is returned.
		if (fixtureWeeks == null) return 1;
		for (FixtureWeek fw : fixtureWeeks) {
			if (fw.fixtureWeekId == gameweek) return fw.stage;
		}
		return 1;
	}

	@Override
	public void resetNormal() {
		// Clearing self makes the next getInsatnce construct and register a new instance; this one
		// is left with null maps and list.
		self = null;
		fixtureWeeks = null;
		matchInfoMap = null;
		fixtures = null;
		
		currentGameweek = -1;
		minGameweek = 0;
		maxGameweek = 0;
		compType = 1;
		firstYear = "";
		secondYear = "";
		
		System.gc();
		
	} // end of resetNormal()
}

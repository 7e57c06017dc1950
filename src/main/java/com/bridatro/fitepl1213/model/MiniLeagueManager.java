/*
 * Lazily created shared store for mini-league data parsed from server JSON: the user's league list
 * and an id map, plus separately replaced summary, banter and last-season data.
 * updateAllMiniLeagues fills the list and map, and updateMinileague later swaps in a detailed
 * MiniLeague for one id in the map only. resetNormal nulls every field, clears
 * FiTState.IS_getMinileagues_CALL and drops the shared instance, so the next getInsatnce returns a
 * fresh, empty manager. Parse failures surface as FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.model;

import android.util.Log;

import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.SingletonHolder;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MiniLeagueManager implements Resetable {
	private MiniLeagueManager() { 
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	/**
	 * Double-checked locking; the volatile self ensures the unlocked read sees a fully constructed
	 * manager.
	 */
	public static MiniLeagueManager getInsatnce() {
		if(self == null) {
			synchronized (MiniLeagueManager.class){
				if(self == null) {
					self = new MiniLeagueManager();
				}
			}
		}
		return self;
	}
	
	/**
	 * Appends to the existing list and map without clearing them: calling twice duplicates list
	 * entries, while the map keeps only the latest league per id. If one entry fails to parse, the
	 * ones before it stay added.
	 */
	public void updateAllMiniLeagues(String jsonString) throws FiTWrongServerResponce {
		JSONTokener jsonRoot = new JSONTokener(jsonString);
		try {
			// The root must be a JSON array; any other root raises ClassCastException, wrapped
			// below.
			JSONArray jsonMiniLeagues = (JSONArray) jsonRoot.nextValue();
			int miniLeaguesCount = jsonMiniLeagues.length();
			for (int i = 0; i < miniLeaguesCount; i++) {
				JSONObject jsonObject = jsonMiniLeagues.getJSONObject(i);
				MiniLeague currentMiniLigue = new MiniLeague(jsonObject);
				publicMiniLeaguesList.add(currentMiniLigue);
				miniLeaguesMap.put(currentMiniLigue.miniLeagueId, currentMiniLigue);
			}
		}
		catch (JSONException e) {
			throw new FiTWrongServerResponce("PlayerManager.updatePlayerList() get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("PlayerManager.updatePlayerList() get json data in wrong format", e);
		}
	}

	/**
	 * Static and stateless: parses the same array format into a new list without touching the
	 * manager's fields.
	 */
	public static List<MiniLeague> parseMiniLiguesToArray(String jsonString) throws FiTWrongServerResponce {
		JSONTokener jsonRoot = new JSONTokener(jsonString);
		try {
			JSONArray jsonMiniLeagues = (JSONArray) jsonRoot.nextValue();
			int miniLeaguesCount = jsonMiniLeagues.length();
			List<MiniLeague> mlList = new ArrayList<MiniLeague>(miniLeaguesCount);
			for (int i = 0; i < miniLeaguesCount; i++) {
				JSONObject jsonObject = jsonMiniLeagues.getJSONObject(i);
				mlList.add(new MiniLeague(jsonObject));
			}
			return mlList;
		}
		catch (JSONException e) {
			throw new FiTWrongServerResponce("PlayerManager.parseMiniLiguesToArray() get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("PlayerManager.parseMiniLiguesToArray() get json data in wrong format", e);
		}
	}
	
	public MiniLeague getMiniLeagueById(int minileagueId) {
		// After resetNormal on this instance both collections are null, so the lookup returns null
		// instead of throwing.
		return (miniLeaguesMap != null && publicMiniLeaguesList != null) ? miniLeaguesMap.get(minileagueId) : null;
	}
	
	public void updateMinileague(String json, int minileagueId) throws FiTWrongServerResponce {
		// Parses a full details response into a MiniLeague and checks its id against the requested
		// one before storing it.
		MiniLeague miniLeague = MiniLeague.initWithDetails(json);
		FiTAssertExeption._assert(minileagueId == miniLeague.miniLeagueId, 
								"MiniLeagueManager.updateMinileague(): Logic errro id's must be equal");
		// Only the map is updated, so getMinileagues still holds the summary object while
		// getMiniLeagueById returns the detailed one.
		miniLeaguesMap.put(minileagueId, miniLeague);
	}
	
	public List<MiniLeague> getMinileagues() {
		// Returns the internal list itself, so changes by callers affect the manager's state; it
		// is null after resetNormal.
		return publicMiniLeaguesList;
	}
	
	public void updateMinileagueSummaryData(String json) throws FiTWrongServerResponce {
		// Each call replaces the previous summary; on a parse failure the old value is kept
		// because the assignment never happens.
		this.minileagueSummaryData =  new MinileagueSummaryData(json);
	}
	
	public MinileagueSummaryData getMinileagueSummaryData() {
		return this.minileagueSummaryData;
	}
	
	public void updateMinileagueBanterData(String json) throws FiTWrongServerResponce {
		// Same replace-on-success behaviour as the summary data.
		this.minileagueBanter = new MinileagueBanter(json);
	}
	
	public MinileagueBanter getMinileagueBanter() {
		return this.minileagueBanter;
	}
	
	public List<MiniLeague> getLastSeasonLeagues() {
		return this.lastSeasonMinileagues;
	}
	
	public void updateLastSeasonMinileagues(String json) throws FiTWrongServerResponce{
		// The list is replaced before parsing, so a failure leaves it holding only the leagues
		// parsed before the error.
		this.lastSeasonMinileagues = new ArrayList<MiniLeague>();
		JSONTokener jsonRoot = new JSONTokener(json);
		try {
			// Unlike updateAllMiniLeagues, this response is an object whose "data" key holds the
			// array.
			JSONObject jsonObject = (JSONObject) jsonRoot.nextValue();
			JSONArray jsonMiniLeagues = jsonObject.getJSONArray("data");
			int miniLeaguesCount = jsonMiniLeagues.length();
			for (int i = 0; i < miniLeaguesCount; i++) {
				JSONObject obj = jsonMiniLeagues.getJSONObject(i);
				MiniLeague currentMiniLigue = new MiniLeague(obj);
				this.lastSeasonMinileagues.add(currentMiniLigue);
			}
		}
		catch (JSONException e) {
			throw new FiTWrongServerResponce("MiniLeagueManager.updateLastSeasonMinileagues() get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("MiniLeagueManager.updateLastSeasonMinileagues() get json data in wrong format", e);
		}
	}
	
	@Override
	public void resetNormal() {
		Log.d("Resetable", "resetNormal");
		// Clears the flag on FiTState so a later league fetch is not treated as already done.
		FiTState.IS_getMinileagues_CALL = false;
		publicMiniLeaguesList = null;
		miniLeaguesMap = null;
		minileagueSummaryData = null;
		minileagueBanter = null;
		lastSeasonMinileagues = null;
		// Dropping the shared reference makes the next getInsatnce build and register a new
		// manager with empty collections.
		self = null;
		System.gc();
	}
	
	private volatile static MiniLeagueManager self;
	
	/**
	 * Initialised empty so updateAllMiniLeagues can append straight away; the map is created the
	 * same way.
	 */
	private ArrayList<MiniLeague> publicMiniLeaguesList = new ArrayList<MiniLeague>();
	private HashMap<Integer, MiniLeague> miniLeaguesMap = new HashMap<Integer, MiniLeague>();
	private MinileagueSummaryData minileagueSummaryData;
	private MinileagueBanter minileagueBanter;
	/**
	 * Null until updateLastSeasonMinileagues runs.
	 */
	private ArrayList<MiniLeague> lastSeasonMinileagues;
}

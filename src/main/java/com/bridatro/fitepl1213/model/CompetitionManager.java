package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.SingletonHolder;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last standings fetched for each competition, keyed by competition id.
 */
public class CompetitionManager implements Resetable {

	private static CompetitionManager self;

	private HashMap<Integer, CompetitionChampionship> championships = new HashMap<Integer, CompetitionChampionship>();
	private CompetitionPageData competitionPageData;
	private HashMap<String, CreditCompsPageData> creditCompPages = new HashMap<String, CreditCompsPageData>();
	private HashMap<Integer, CreditComp> creditComps = new HashMap<Integer, CreditComp>();

	private CompetitionManager() {
		SingletonHolder.getInsatnce().registerSingleton(this);
	}

	public static synchronized CompetitionManager getInsatnce() {
		if (self == null) {
			self = new CompetitionManager();
		}
		return self;
	}

	/**
	 * Parses a getStandings reply for the competition and keeps it in place of the previous one.
	 */
	public void updateCompetitionChampionList(int compId, String jsonData) throws FiTWrongServerResponce {
		try {
			championships.put(compId, new CompetitionChampionship(new JSONObject(jsonData)));
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("CompetitionManager.updateCompetitionChampionList", e);
		}
	}

	/**
	 * Null until the competition's standings have been fetched.
	 */
	public CompetitionChampionship getCompetitionChampionList(int compId) {
		return championships.get(compId);
	}

	public void updateCompetitionPageData(String jsonData) throws FiTWrongServerResponce {
		competitionPageData = new CompetitionPageData(jsonData);
	}

	public CompetitionPageData getCompetitionPageData() {
		return competitionPageData;
	}

	/**
	 * Keeps a getCreditComps reply for its type ("m" monthly, "w" weekly).
	 */
	public void updateCreditCompPageData(String type, String jsonData) throws FiTWrongServerResponce {
		creditCompPages.put(type, new CreditCompsPageData(jsonData));
	}

	/**
	 * Null until that type's page has been fetched.
	 */
	public CreditCompsPageData getCreditCompPageData(String type) {
		return creditCompPages.get(type);
	}

	public void updateCreditComp(int compId, String jsonData) throws FiTWrongServerResponce {
		creditComps.put(compId, new CreditComp(jsonData));
	}

	public CreditComp getCreditComp(int compId) {
		return creditComps.get(compId);
	}

	@Override
	public void resetNormal() {
		championships = null;
		self = null;
	}
}

package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.SingletonHolder;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.HashMap;

/**
 * Singleton keeping the last loaded head-to-head currents and results per team id.
 */
public class HeadToHeadManager implements Resetable {
	private static volatile HeadToHeadManager self;
	private HashMap<Integer, HeadtoheadCurrents> currents = new HashMap<Integer, HeadtoheadCurrents>();
	private HashMap<Integer, HeadtoheadResults> results = new HashMap<Integer, HeadtoheadResults>();

	private HeadToHeadManager() {
		SingletonHolder.getInsatnce().registerSingleton(this);
	}

	public static HeadToHeadManager getInsatnce() {
		if (self == null) {
			synchronized (HeadToHeadManager.class) {
				if (self == null)
					self = new HeadToHeadManager();
			}
		}
		return self;
	}

	/**
	 * A response that fails to parse keeps the team's previous data.
	 */
	public void updateHeadtoheadCurrents(int teamId, String json) throws FiTWrongServerResponce {
		currents.put(teamId, new HeadtoheadCurrents(json));
	}

	public void updateHeadtoheadResults(int teamId, String json) throws FiTWrongServerResponce {
		results.put(teamId, new HeadtoheadResults(json));
	}

	/**
	 * Null until loaded for that team.
	 */
	public HeadtoheadCurrents getHeadtoheadCurrents(int teamId) {
		return currents.get(teamId);
	}

	public HeadtoheadResults getHeadtoheadResults(int teamId) {
		return results.get(teamId);
	}

	@Override
	public void resetNormal() {
		currents = null;
		results = null;
		self = null;
		System.gc();
	}
}

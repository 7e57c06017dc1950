package com.bridatro.fitepl1213.model;

/**
 * Clears the cached models after a sign-out or a change of team or competition, so the next
 * screens load fresh data.
 */
public class ModelReseter {

	public static void reset() {
		TeamManager.getInstance().resetNormal();
		MiniLeagueManager.getInsatnce().resetNormal();
		UserSettingsManager.getInstance().resetNormal();
	}
}

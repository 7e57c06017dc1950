package com.bridatro.fitepl1213.model;

/**
 * Outcome of a finished head-to-head for the team shown.
 */
public enum CompetitionResult {
	WIN,
	LOSE,
	DRAW
}

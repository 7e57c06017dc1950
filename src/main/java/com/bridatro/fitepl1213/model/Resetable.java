package com.bridatro.fitepl1213.model;

/**
 * A model singleton that drops its cached data when the user, team or competition changes.
 */
public interface Resetable {

	void resetNormal();
}

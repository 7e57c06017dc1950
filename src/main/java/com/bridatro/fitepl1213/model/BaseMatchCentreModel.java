package com.bridatro.fitepl1213.model;

/**
 * A match centre list row: a kick-off time header, a fixture, or a fixture with acca odds.
 */
public interface BaseMatchCentreModel {
	boolean isFixtureBlockHeader();

	boolean isAcca();
}

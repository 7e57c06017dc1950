package com.bridatro.fitepl1213.model;

/**
 * A fixture selector row: a kick-off time header, the "nothing left" row, or a fixture.
 */
public interface BaseFixtureModel {
	boolean isFixtureHeader();

	boolean isEmptyHeader();
}

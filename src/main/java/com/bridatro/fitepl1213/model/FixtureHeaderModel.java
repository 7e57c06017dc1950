package com.bridatro.fitepl1213.model;

/**
 * Fixture selector header for the fixtures sharing one kick-off time. With a null time it is the
 * row that says no kick-off times remain.
 */
public class FixtureHeaderModel extends FixtureBlockModel implements BaseFixtureModel {

	/**
	 * fixtureblocktime is the server's "yyyy-MM-dd HH:mm:ss" kick-off time, or null for the empty
	 * row.
	 */
	public FixtureHeaderModel(String fixtureblocktime) {
		super(fixtureblocktime);
	}

	@Override
	public boolean isFixtureHeader() {
		return fixtureblocktime != null;
	}

	@Override
	public boolean isEmptyHeader() {
		return fixtureblocktime == null;
	}
}

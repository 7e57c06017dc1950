package com.bridatro.fitepl1213.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fixture selector header for the fixtures sharing one kick-off time. With a null time it is the
 * row that says no kick-off times remain.
 */
public class FixtureHeaderModel implements BaseFixtureModel {
	private final String fixtureblocktime;

	/**
	 * fixtureblocktime is the server's "yyyy-MM-dd HH:mm:ss" kick-off time, or null for the empty
	 * row.
	 */
	public FixtureHeaderModel(String fixtureblocktime) {
		this.fixtureblocktime = fixtureblocktime;
	}

	/**
	 * The kick-off time for display; text that is not a server time is shown as it is.
	 */
	public String getDateString() {
		try {
			SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE dd MMMM yyyy - h:mm a", Locale.ENGLISH);
			return displayFormat.format(apiFormat.parse(fixtureblocktime));
		} catch (ParseException e) {
			return fixtureblocktime;
		}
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

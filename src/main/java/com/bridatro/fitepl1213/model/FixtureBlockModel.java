package com.bridatro.fitepl1213.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Match centre header row for the fixtures sharing one kick-off time.
 */
public class FixtureBlockModel implements BaseMatchCentreModel, Serializable {

	private static final long serialVersionUID = 970124434930748958L;

	protected final String fixtureblocktime;

	/**
	 * fixtureblocktime is the server's "yyyy-MM-dd HH:mm:ss" kick-off time.
	 */
	public FixtureBlockModel(String fixtureblocktime) {
		this.fixtureblocktime = fixtureblocktime;
	}

	/**
	 * The kick-off time for display, e.g. "Saturday 17 August 2024 - 3:00 PM"; text that is not a
	 * server time is shown as it is.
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
	public boolean isFixtureBlockHeader() {
		return true;
	}

	@Override
	public boolean isAcca() {
		return false;
	}
}

package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.gameengine.FiTGameEngine;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One transfer: the player bought (in), the player sold (out) and when it happens. The time is
 * the server's "yyyy-MM-dd HH:mm:ss" string; FiTGameEngine.kDefaultTime means now. Either side
 * may be null while the transfer is being made.
 */
public class TransferModel implements BaseTransferModel, Serializable {

	private static final long serialVersionUID = 970127334930748959L;

	private static final String kTimeFormat = "yyyy-MM-dd HH:mm:ss";

	private PlayerModel in;
	private PlayerModel out;
	private FiTGameEngine.GameEngineViews nextview;
	private String time;
	private boolean completed;
	private ArrayList<String> teamids;

	public TransferModel(PlayerModel in, PlayerModel out, FiTGameEngine.GameEngineViews nextview, String time,
			boolean completed, ArrayList<String> teamids) {
		this.in = in;
		this.out = out;
		this.nextview = nextview;
		this.time = time;
		this.completed = completed;
		this.teamids = teamids;
	}

	@Override
	public boolean emptyTransfer() {
		return false;
	}

	@Override
	public boolean isEmptyList() {
		return false;
	}

	public PlayerModel getIn() {
		return in;
	}

	public void setIn(PlayerModel in) {
		this.in = in;
	}

	public void removeInPlayer() {
		in = null;
	}

	public PlayerModel getOut() {
		return out;
	}

	public void setOut(PlayerModel out) {
		this.out = out;
	}

	public void removeOutPlayer() {
		out = null;
	}

	/**
	 * The screen the engine opens once the transfer is added.
	 */
	public FiTGameEngine.GameEngineViews getNextview() {
		return nextview;
	}

	public void setNextview(FiTGameEngine.GameEngineViews nextview) {
		this.nextview = nextview;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isCompleted() {
		return completed;
	}

	/**
	 * Clubs the incoming player may be chosen from.
	 */
	public ArrayList<String> getTeamids() {
		return teamids;
	}

	public void setTeamids(ArrayList<String> teamids) {
		this.teamids = teamids;
	}

	/**
	 * The time as a Date, or null when it is missing or not in the server format. The default
	 * time parses (leniently) to a date long past, so "now" transfers sort first.
	 */
	public Date getDateObj() {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(kTimeFormat, Locale.ENGLISH).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The time for display, e.g. "Sat 12 Aug 3:00PM"; an unparsable time is shown as it came.
	 */
	public String getDate() {
		Date date = getDateObj();
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat("EEE d MMM h:mma", Locale.getDefault()).format(date);
	}
}

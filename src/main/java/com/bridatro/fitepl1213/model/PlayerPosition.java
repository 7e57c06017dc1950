package com.bridatro.fitepl1213.model;

/**
 * A player's position; EMPTY stands for a missing or unknown code.
 */
public enum PlayerPosition {
	GK,
	DEF,
	MID,
	FOR,
	EMPTY;

	/**
	 * Maps the server code ("GK", "DEF", "MID", "FOR") to a position; any other code gives EMPTY.
	 */
	static PlayerPosition fromCode(String code) {
		for (PlayerPosition position : values()) {
			if (position != EMPTY && position.name().equals(code)) {
				return position;
			}
		}
		return EMPTY;
	}
}

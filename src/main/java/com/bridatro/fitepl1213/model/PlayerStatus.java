package com.bridatro.fitepl1213.model;

/**
 * A player's availability, from the server's status code.
 */
public enum PlayerStatus {
	AVAILABLE,
	INJURED,
	SUSPENDED,
	DOUBT,
	MOVED;

	/**
	 * "i" injured, "s" suspended, "d" doubtful, "m" moved (left the league); any other code is
	 * AVAILABLE.
	 */
	static PlayerStatus fromCode(String code) {
		if ("i".equalsIgnoreCase(code)) {
			return INJURED;
		} else if ("s".equalsIgnoreCase(code)) {
			return SUSPENDED;
		} else if ("d".equalsIgnoreCase(code)) {
			return DOUBT;
		} else if ("m".equalsIgnoreCase(code)) {
			return MOVED;
		}
		return AVAILABLE;
	}
}

package com.bridatro.fitepl1213.model;

/**
 * Which way a player's value last moved.
 */
public enum PlayerValueChangeDirection {
	NO_CHANGE,
	UP,
	DOWN;

	/**
	 * "u" up, "d" down; any other code (the server sends "nc") is NO_CHANGE.
	 */
	static PlayerValueChangeDirection fromCode(String code) {
		if ("u".equalsIgnoreCase(code)) {
			return UP;
		} else if ("d".equalsIgnoreCase(code)) {
			return DOWN;
		}
		return NO_CHANGE;
	}
}

package com.bridatro.fitepl1213.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One bet selection with its odds, e.g. decimal "3.0" and fractional "2/1".
 */
public class AccaOddsModel implements Serializable {

	private static final long serialVersionUID = 970124434930748959L;

	private final String id;
	private final String decimal;
	private final String fractional;

	public AccaOddsModel(JSONObject obj) {
		id = obj.optString("id");
		decimal = obj.optString("decimal");
		fractional = obj.optString("fractional");
	}

	public String getId() {
		return id;
	}

	public String getDecimal() {
		return decimal;
	}

	public String getFractional() {
		return fractional;
	}
}

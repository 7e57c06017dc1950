package com.bridatro.fitepl1213.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The team's captain as the team object's "captain" names him. Missing keys give "".
 */
public class Captain implements Serializable {

	private static final long serialVersionUID = 970127334930748962L;

	public final String forename;
	public final String surname;
	public final String status;

	public Captain(JSONObject object) {
		this.forename = object.optString("forename", "");
		this.surname = object.optString("surname", "");
		this.status = object.optString("status", "");
	}
}

/*
 * Serializable holder copying seven fields of a mini-league JSON object as raw strings, with plain
 * getters and setters and no parsing or validation. optString stores "" for any missing key, and a
 * null JSON object leaves every field null.
 */
package com.bridatro.fitepl1213.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MiniLeagueModel implements Serializable{
	/**
	 * Fixed serial version so saved instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 970609994930748922L;
	private String minileagueid;
	private String userid;
	private String firstname;
	private String lastname;
	private String name;
	/**
	 * Kept as text, like the other fields; callers must parse it themselves.
	 */
	private String numteams;
	private String official;
	
	public MiniLeagueModel(JSONObject json_miniLeague) {
		// A null argument skips all setters instead of throwing, leaving every field null.
		if(json_miniLeague != null) {
			this.setMinileagueid(json_miniLeague.optString("minileagueid"));
			this.setUserid(json_miniLeague.optString("userid"));
			this.setFirstname(json_miniLeague.optString("firstname"));
			this.setLastname(json_miniLeague.optString("lastname"));
			this.setName(json_miniLeague.optString("name"));
			this.setNumteams(json_miniLeague.optString("numteams"));
			this.setOfficial(json_miniLeague.optString("official"));
		}
	}

	public String getMinileagueid() {
		return minileagueid;
	}

	public void setMinileagueid(String minileagueid) {
		this.minileagueid = minileagueid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumteams() {
		return numteams;
	}

	public void setNumteams(String numteams) {
		this.numteams = numteams;
	}

	public String getOfficial() {
		return official;
	}

	public void setOfficial(String official) {
		this.official = official;
	}

}

/*
 * Builds a mini-league summary from one JSON object in a server list, falling back to 0 or "" for
 * absent keys or the literal string "null". A second path, initWithDetails, parses a full details
 * response into a MiniLeagueDetails and copies its header fields into a new MiniLeague that keeps
 * those details attached. Malformed JSON or non-numeric ids surface as FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniLeague {
	public MiniLeague(JSONObject object) throws FiTWrongServerResponce {
		try {
			if(object.has("minileagueid")) {
				// The id arrives as a string; a missing key gives 0, while text such as "abc"
				// throws NumberFormatException, wrapped below.
				this.miniLeagueId = Integer.parseInt( object.getString("minileagueid"));
			} else {
				this.miniLeagueId = 0;
			}
			if(object.has("userid")) {
				// The literal text "null" is turned into "0" before parsing, so a null user id
				// becomes 0 instead of failing.
				this.userId = Integer.parseInt(this.isNull(object.getString("userid")) ? "0" :object.getString("userid") );
			} else {
				this.userId = 0;
			}
			// Missing key or the text "null" both yield an empty string; the same pattern is used
			// for lastname and name.
			this.firstName = object.has("firstname") ? (this.isNull(object.getString("firstname")) ? "" : object.getString("firstname"))  : "";
			this.lastName =  object.has("lastname") ? (this.isNull(object.getString("lastname")) ? "" : object.getString("lastname"))  : "";
			String name = (object.has("name") ? (this.isNull(object.getString("name")) ? "" : object.getString("name"))  : "");
			
			// Drop the first backslash and the four characters following it
			int splashIndex = name.indexOf("\\");
			// Example: "ab\1234cd" becomes "abcd"; with fewer than four characters after the
			// backslash, Math.min clamps the cut to the end, so "ab\12" becomes "ab".
			if(splashIndex != -1) {
				String beginning = name.substring(0, splashIndex);
				String end = name.substring(Math.min(splashIndex + 5, name.length()), name.length());
				name = beginning+end;
			}
			this.miniLeagueName = name;
			if(object.has("official")) {
				// Only the exact text "1", ignoring case, marks the league official; absence or
				// any other value gives false.
				this.official = object.getString("official").equalsIgnoreCase("1");
			}
			else {
				this.official = false;
			}
		}
		catch (JSONException e) {
			throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
		}
	}
	private boolean isNull(String string) {
		return string.equals("null") || string == null;
	}
	/**
	 * Used only by initWithDetails; the summary fields are copies of the parsed details, and the
	 * details stay attached.
	 */
	private MiniLeague(MiniLeagueDetails details) {
		this.miniLeagueId = details.miniLeagueId;
		this.userId = details.userId;
		this.firstName = details.firstName;
		this.lastName = details.lastName;
		this.miniLeagueName = details.miniLeagueName;
		this.official = details.official;
		this.details = details;
	}
	public static MiniLeague initWithDetails(String json) throws FiTWrongServerResponce {
	    MiniLeagueDetails details = new MiniLeagueDetails(json);
	    return new MiniLeague(details);
	}
	
	/**
	 * Replaces only the attached details; the final summary fields keep the values they were built
	 * with.
	 */
	public void updateDetails(String json) throws FiTWrongServerResponce {
		this.details = new MiniLeagueDetails(json);
	}
	
	public final int miniLeagueId;
	public final int userId;
	public final String firstName;
	public final String lastName;
	public final String miniLeagueName;
	public final boolean official;
	
	/**
	 * Null for leagues built from a list entry until updateDetails is called.
	 */
	public MiniLeagueDetails details;
}

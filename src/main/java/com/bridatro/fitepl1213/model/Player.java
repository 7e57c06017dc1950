package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player parsed from the server's player object (same keys as PlayerModel). equals and hashCode
 * are Object's, so sets of players compare by instance.
 */
public class Player implements Serializable {

	private static final long serialVersionUID = 970127334930748960L;

	public final int playerId;
	public final String surname;
	public final PlayerPosition position;
	public final PlayerStatus status;
	public final String teamAbbreviation;
	public final float value;
	public final int points;
	/**
	 * Sent back with the player when a team is saved; the server's "valueid", or the value when
	 * there is none.
	 */
	public final String valueId;

	/**
	 * "playerid" is required; missing numbers count as 0 and missing text as "". A number that
	 * does not parse ends in FiTWrongServerResponce.
	 */
	public Player(JSONObject object) throws FiTWrongServerResponce {
		try {
			this.playerId = Integer.parseInt(object.getString("playerid"));
			this.surname = object.optString("surname", "");
			this.position = PlayerPosition.fromCode(object.optString("position"));
			this.status = PlayerStatus.fromCode(object.optString("status"));
			this.teamAbbreviation = object.optString("teamabbr", "");
			this.value = Float.parseFloat(object.optString("value", "0"));
			this.points = Integer.parseInt(object.optString("points", "0"));
			this.valueId = object.optString("valueid", object.optString("value", "0"));
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("Player.Player() wrong Player json object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("Player.Player() wrong Player json object format", e);
		}
	}
}

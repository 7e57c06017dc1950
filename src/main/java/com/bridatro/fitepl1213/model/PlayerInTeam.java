package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONObject;

/**
 * A player of a user's team, with the team-only values.
 */
public class PlayerInTeam extends Player {

	private static final long serialVersionUID = 970127334930748961L;

	/**
	 * 1 marks the captain.
	 */
	public final int captain;
	public final int weekPoints;
	public final float valueChangeAmount;
	public final PlayerValueChangeDirection valueChangeDirection;

	public PlayerInTeam(JSONObject object) throws FiTWrongServerResponce {
		super(object);
		try {
			this.captain = Integer.parseInt(object.optString("captain", "0"));
			this.weekPoints = Integer.parseInt(object.optString("weekpoints", "0"));
			this.valueChangeAmount = Float.parseFloat(object.optString("valuechangeamount", "0"));
			this.valueChangeDirection = PlayerValueChangeDirection.fromCode(object.optString("valuechangedirection"));
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("PlayerInTeam.PlayerInTeam() wrong Player json object format", e);
		}
	}
}

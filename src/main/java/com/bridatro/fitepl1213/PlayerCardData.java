/*
 * An immutable holder that pairs a Player with a team-membership flag, a team name and a badge ID.
 */
package com.bridatro.fitepl1213;

import com.bridatro.fitepl1213.model.Player;

public class PlayerCardData
{
	public final Player player;
	public final boolean isPlayerFromTeam;
	public final String teamName;
	public final int badgeId;

	
	public PlayerCardData(Player player, boolean isPlayerFromTeam, String teamName, int badgeId)
	{
		this.player = player;
		this.isPlayerFromTeam = isPlayerFromTeam;
		this.teamName = teamName;
		this.badgeId = badgeId;
	}
}

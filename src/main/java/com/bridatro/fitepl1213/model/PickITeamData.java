package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.webClient.PlayersListJSONStringer;

import java.util.HashMap;

/**
 * The squad being picked (or changed by transfers) and its budget. Money is counted in
 * thousandths of a million, so a budget of 75000 is 75.0m and a player valued 7.5 costs 7500.
 */
public class PickITeamData {

	private final long startBudget;
	private final PlayersListJSONStringer pickedTeam = new PlayersListJSONStringer();

	public PickITeamData(long budget) {
		this.startBudget = budget;
	}

	public PlayersListJSONStringer getPickedTeamPlayerStringer() {
		return pickedTeam;
	}

	/**
	 * What is left of the budget after paying for every picked player; negative when over.
	 */
	public long getBudget() {
		long budget = startBudget;
		for (Player player : pickedTeam.getPlayerList()) {
			budget -= Math.round(player.value * 1000);
		}
		return budget;
	}

	public boolean isBudgetValid() {
		return getBudget() >= 0;
	}

	public int getPlayerNumber() {
		return pickedTeam.getPlayerList().size();
	}

	public boolean containsPlayer(int playerId) {
		return pickedTeam.containsPlayer(playerId);
	}

	public void addPlayer(Player player) {
		pickedTeam.addPlayer(player);
	}

	public void removePlayer(Player player) {
		pickedTeam.removePlayer(player.playerId);
	}

	/**
	 * A bought player joins the squad unless a player with his id is already in it.
	 */
	public void addPlayerFromTransfer(Player player) {
		if (!containsPlayer(player.playerId)) {
			addPlayer(player);
		}
	}

	/**
	 * A sold player leaves the squad.
	 */
	public void removePlayerFromTransfer(Player player) {
		removePlayer(player);
	}

	/**
	 * No club has more than FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB players in the squad.
	 */
	public boolean isTeamValid4Players() {
		HashMap<String, Integer> perClub = new HashMap<String, Integer>();
		for (Player player : pickedTeam.getPlayerList()) {
			Integer count = perClub.get(player.teamAbbreviation);
			count = (count == null) ? 1 : count + 1;
			if (count > FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB) {
				return false;
			}
			perClub.put(player.teamAbbreviation, count);
		}
		return true;
	}

	/**
	 * Eleven players: one goalkeeper, 3 to 5 defenders, 3 to 5 midfielders and 1 to 3 forwards
	 * (3-4-3, 3-5-2, 4-3-3, 4-4-2, 4-5-1, 5-3-2 or 5-4-1).
	 */
	public boolean isTeamValidFormation() {
		int gk = 0, def = 0, mid = 0, fwd = 0;
		for (Player player : pickedTeam.getPlayerList()) {
			switch (player.position) {
				case GK:
					gk++;
					break;
				case DEF:
					def++;
					break;
				case MID:
					mid++;
					break;
				case FOR:
					fwd++;
					break;
				default:
					break;
			}
		}
		return getPlayerNumber() == 11 && gk + def + mid + fwd == 11 && gk == 1 && def >= 3 && def <= 5 && mid >= 3 && mid <= 5
				&& fwd >= 1 && fwd <= 3;
	}
}

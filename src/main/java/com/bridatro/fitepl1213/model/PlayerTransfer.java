package com.bridatro.fitepl1213.model;

/**
 * A player picked for a transfer and whether he is being sold.
 */
public class PlayerTransfer {

	public final Player player;
	public final boolean isSell;

	public PlayerTransfer(Player player, boolean isSell) {
		this.player = player;
		this.isSell = isSell;
	}
}

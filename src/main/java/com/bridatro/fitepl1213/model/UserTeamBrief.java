package com.bridatro.fitepl1213.model;

/**
 * This class containing brief information about user team
 * 
 *
 */
public class UserTeamBrief {
	/**
	 * Identification of team
	 */
	public final int teamId;
	/**
	 * Name of team
	 */
	public final String teamName;
	/**
	 * User team points
	 */
	public final int points;
	/**
	 * Week points
	 */
	public final int wkPoints;
	/**
	 * Month points
	 */
	public final int mthPoints;
	/**
	 * Transfers used
	 */
	public final int transfersUsed;
	/**
	 * Max transfers count
	 */
	public final int maxTransfers;
	/**
	 * Bage icon id
	 */
	public final int bageId;
	/**
	 * Application id
	 */
	public final int appId;
	
	/**
	 * Package-private, so only the model package creates it. teamName must be non-null but may be
	 * empty; the numbers are not range-checked.
	 */
	UserTeamBrief(int teamId, String teamName, int points, int bageId, int used, int wk, int mth, int max, int appId)
	{
		if (teamName==null)
		{
			throw new IllegalArgumentException("UserTeamBrief: teamName must be not null");
		}
		this.teamId = teamId;
		this.teamName = teamName;
		this.points = points;
		this.bageId = bageId;
		transfersUsed = used;
		maxTransfers = max;
		wkPoints = wk;
		mthPoints = mth;
		this.appId = appId;
	}
}

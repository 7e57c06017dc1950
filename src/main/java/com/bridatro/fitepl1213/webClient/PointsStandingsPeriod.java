/*
 * Time spans that a points standing can cover.
 */
package com.bridatro.fitepl1213.webClient;

public enum PointsStandingsPeriod {
	SEASON, MONTH, WEEK
}

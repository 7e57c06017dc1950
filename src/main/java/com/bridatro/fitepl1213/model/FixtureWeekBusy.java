/*
 * Mutable pair that tags a FixtureWeek with a busy flag.
 */
package com.bridatro.fitepl1213.model;

public class FixtureWeekBusy {
	public FixtureWeek week;
	public boolean isBusy;
	public FixtureWeekBusy(FixtureWeek week, boolean isBusy){
		this.week = week;
		this.isBusy = isBusy;
	}
}

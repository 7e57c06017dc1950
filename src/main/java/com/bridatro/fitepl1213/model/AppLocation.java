package com.bridatro.fitepl1213.model;

/**
 * Screen a newsfeed item links to, read from its "applocation" text (the constant names are the
 * server's values).
 */
public enum AppLocation {
	none,
	tmp,
	tmtrf,
	comp,
	comp_o,
	comp_m,
	comp_w,
	hth,
	hthb,
	invite,
	live,
	mgr,
	mini,
	minih2h,
	minirich,
	sett,
	web
}

/*
 * Holds one server session id, fixed at construction, and logs when it is opened and each time it
 * is read.
 */
package com.bridatro.fitepl1213.webClient;

import android.util.Log;

/**
 * Session object keeps session id
 *
 */
class Session {
	
	private String sessionID = null;
	
	Session(String sessionID)
	{
		this.sessionID = sessionID;
		Log.w("Session", "Session(): session opened ! ");
	}
	
	String getSessiotID()
	{
		Log.w("Session", "getSessionID");
		return sessionID;
	}
}

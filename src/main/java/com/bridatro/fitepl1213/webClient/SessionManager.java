/*
 * Lazily created shared holder for the default session. Its id is null until openDefaultSession is
 * called. Each later call replaces the session, and getDefaultSessionID then returns the newest
 * id.
 */
package com.bridatro.fitepl1213.webClient;

import android.util.Log;

import com.bridatro.fitepl1213.SingletonHolder;

/**
 * Session manager keeps the default session.
 *
 */
public class SessionManager {
    
	private static SessionManager self = null;
	
	private Session defaultSession;
	
	private SessionManager()
	{
		Log.w("SessionManager", "SessionManager class loaded");
		defaultSession = null;
		Log.w("SessionManager", "SessionManager");
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	/**
	 * Synchronized so concurrent first calls build only one instance.
	 */
	public static synchronized SessionManager getInstance()
	{
		if (self==null){
			self = new SessionManager();
		}
		return self;
	}
	
	public String getDefaultSessionID()
	{
		return (defaultSession==null)? null : defaultSession.getSessiotID();
	}
	
	public void openDefaultSession(String sessionID)
	{
		Log.w("SessionManager", "openDefaultSession");
		defaultSession = new Session(sessionID);
	}
}

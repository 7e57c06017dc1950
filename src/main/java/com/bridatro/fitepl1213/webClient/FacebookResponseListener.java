package com.bridatro.fitepl1213.webclient;

import java.util.ArrayList;

/**
 * Implemented by code that wants the list of friend UIDs once it has been parsed.
 */
public interface FacebookResponseListener {
	
	/**
	 * Callback handler for parsed friends' UIDs
	 * 
	 * @param arrUIDs list of parsed friends' UIDs
	 */
	void onFriendsUIDsParsed( ArrayList<String> arrUIDs );

}

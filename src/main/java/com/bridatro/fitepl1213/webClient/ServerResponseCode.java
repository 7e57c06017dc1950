package com.bridatro.fitepl1213.webclient;

/**
 * enum for server responce code data
 *
 */

public enum ServerResponseCode {
	/**
	 * SimpleResponceJSONParser maps the numeric responsecode through values()[code], so inserting
	 * or reordering entries remaps server codes.
	 */
	E_OK,  // values of enum should have indexes from 0 and incrementally ascending
	E_NO_SESSION,
	E_NOT_FOUND,
	E_MISSING_PARAMETER,
	E_PERMISSION_DENIED,
	E_GENERAL,
	E_NOT_ENOUGH_CREDITS,
	E_NORESPONSECODE    // the responseCode tag is missing in the response
}

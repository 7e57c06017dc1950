package com.bridatro.fitepl1213.webclient;

import com.bridatro.fitepl1213.FiTConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implemented by callers of server queries; the overload used depends on whether the reply's
 * top-level JSON value is an array or an object.
 */
public interface AQueryResponseListener {
	
	/**
	 * Callback handler for JSON responses from server
	 * 
	 * @param responce parsed JSON response
	 * @param status id of the request the response belongs to
	 */
	void setResponse( JSONArray responce, FiTConfig.REQUEST_ID status );
	void setResponse( JSONObject responce, FiTConfig.REQUEST_ID status );

}

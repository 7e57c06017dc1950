/*
 * Holds the fields of one parsed simple reply, built inside its package by
 * SimpleResponseJSONParser. isOperationSuccess is worked out once, at construction.
 */
package com.bridatro.fitepl1213.webclient;

import org.json.JSONArray;

public class SimpleResponse {
	public boolean isOperationSuccess;
	public String responce;
	public String description;
	public String showpromo;
	public int userId;
	public boolean createTeam;
	public JSONArray minileagues;
	public ServerResponseCode responseCode;

	SimpleResponse(String responce, String description,
			String showpromo, int userId, boolean createTeam, JSONArray minileagues, ServerResponseCode responseCode) {
		this.responce = responce;
		this.showpromo = showpromo;
		this.description = description;
		this.responseCode = responseCode;
		this.userId = userId;
		this.createTeam = createTeam;
		this.minileagues = minileagues;
		
		// Comparing on the literal means a null responce gives false instead of throwing. The
		// match is case-sensitive, so "ok" also counts as failure.
		if ("OK".equals(responce))
			this.isOperationSuccess = true;
		else
			this.isOperationSuccess = false;
	}
}

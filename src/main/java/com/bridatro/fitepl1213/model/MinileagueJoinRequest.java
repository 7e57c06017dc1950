/*
 * Parses one pending join request for a mini-league from a JSON object into final fields,
 * converting numeric strings and checking the badge lower bound. Any missing key, bad number or
 * out-of-range badge throws FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class MinileagueJoinRequest {
	MinileagueJoinRequest(JSONObject joinRequestJSONObject) throws FiTWrongServerResponce {
		try {
			requestId = Integer.parseInt(joinRequestJSONObject.getString("minileaguerequestid"));
			userTeamId = Integer.parseInt( joinRequestJSONObject.getString("userteamid") );
			teamName = joinRequestJSONObject.getString("name");
			// The badge is read from the "badge" key, not "badgeid" as in team entries.
			bageId = Integer.parseInt(  joinRequestJSONObject.getString("badge")  );
			// -1 is accepted; anything lower, e.g. -2, is rejected.
			if(bageId < -1) {
				throw new FiTWrongServerResponce("MinileagueJoinRequest.MinileagueJoinRequest():Wrong responce on getMinileagueJoinRequest method: badgeid is out of bounds");
			}
			firstName = joinRequestJSONObject.getString("firstname");
			lastName = joinRequestJSONObject.getString("lastname");
			email = joinRequestJSONObject.getString("email");
			points = Integer.parseInt(joinRequestJSONObject.getString("points"));
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("MinileagueJoinRequest.MinileagueJoinRequest() wrong json object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("MinileagueJoinRequest.MinileagueJoinRequest() wrong json object format", e);
		}
	}
	
	public final int requestId;
	public final int userTeamId;
	public final String teamName;
	public final int bageId;
	
	public final String firstName;
	public final String lastName;
	public final String email;
	public final int points;
}

/*
 * Builds an immutable record of one friend's team, owner and scoring figures from a server JSON
 * object. The constructor reads each field with getString and parses the numeric ones from that
 * text. A missing key or an unparsable number surfaces as FiTWrongServerResponce, which wraps the
 * JSONException or NumberFormatException.
 */
package com.bridatro.fitepl1213.model;

import android.util.Log;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend {
	public final int teamId;
	public final String teamName;
	public final int badgeId;
	public final int points;
	public final float value;
	public final int userId;
	public final String fbuserId;
	public final String firstName;
	public final String lastName;
	public final int goals;
	public final int assists;
	public final int cleanSheets;
	public final int concedes;
	
	private static final String TAG = FacebookFriend.class.getCanonicalName();
	
	/**
	 * Every key is required, because getString throws on a missing key and no field has a default.
	 * The value text must parse for its type: "12" works for an int field, while "12.0" throws
	 * NumberFormatException and is rethrown as FiTWrongServerResponce.
	 */
	public FacebookFriend(JSONObject obj) throws FiTWrongServerResponce {
		try {
			// Logs the raw object before any parsing, so a rejected response can still be seen in
			// the debug log.
			Log.d(TAG, "obj:"+obj);
			String tempStr;
			
			tempStr = obj.getString("userteamid");
			teamId = Integer.parseInt(tempStr);
			
			teamName = obj.getString("name");
			badgeId = Integer.parseInt(obj.getString("badgeid"));
			points = Integer.parseInt(obj.getString("points"));
			value = Float.parseFloat(obj.getString("value"));
			
			userId = Integer.parseInt(obj.getString("userid"));
			
			tempStr = obj.getString("fbuserid");
			fbuserId = tempStr;
			
			firstName = obj.getString("firstname");
			lastName = obj.getString("lastname");
			
			goals = Integer.parseInt(obj.getString("goals"));
			assists = Integer.parseInt(obj.getString("assists"));
			cleanSheets = Integer.parseInt(obj.getString("cleansheets"));
			concedes = Integer.parseInt(obj.getString("concedes"));
			
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("FacebookFriend wrong json object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("FacebookFriend wrong json object format", e);
		}
	}
}

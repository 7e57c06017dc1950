/*
 * Turns a server reply string into a SimpleResponse. parse() reads one JSON value from the content
 * given to the constructor and requires it to be an object with "response" and "description".
 * Optional keys that are absent get defaults: an empty string, -1, false or null. The numeric
 * responsecode picks a ServerResponseCode by its position in the enum. A null content string, a
 * JSON error, or a top-level value that is not an object all end in FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.webclient;

import android.util.Log;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SimpleResponceJSONParser {

	private String responseTag = "response";
	private String descriptionTag = "description";
	private String responseCodeTag = "responsecode";
	private String showPromoTag = "showpromo";
	private String userIdTag = "userid";
	private String createTeamTag = "createteam";
	private String minileaguesTag = "minileagues";

	
	// parsed data
	private String responce;
	private String description;
	private String showPromo;
	private int userId;
	private boolean createTeam;
	private JSONArray minileagues;
	private ServerResponseCode responseCode;

	private String content;

	public SimpleResponceJSONParser(String content) {
		this.content = content;
	}

	public SimpleResponse parse() throws FiTWrongServerResponce {

		if (content == null) {
			throw new FiTWrongServerResponce(
					"SimpleResponceJSONParser ger wrong server responce: response is null string!");
		}

		JSONTokener jTokener = new JSONTokener(content);
		JSONObject obj;

		try {
			// When the content starts with an array or a bare value, nextValue returns something
			// other than a JSONObject, and this cast throws the ClassCastException caught below.
			obj = (JSONObject) jTokener.nextValue();
			this.responce = obj.getString(responseTag);
			this.description = obj.getString(descriptionTag);
			
			if (obj.has(showPromoTag)) {
				this.showPromo = obj.optString(showPromoTag);
			} else {
				this.showPromo = "";
			}
			
			if (obj.has(userIdTag)) {
				// optString turns both a JSON string and a JSON number into text, so "42" and 42
				// both give userId 42.
				String uIdStr = obj.optString(userIdTag);
				this.userId = Integer.parseInt(uIdStr);
			} else {
				// -1 marks that the reply carried no user id.
				this.userId = -1;
			}
			
			if (obj.has(createTeamTag)) {
				this.createTeam = obj.getBoolean(createTeamTag);
			} else {
				this.createTeam = false;
			}
			
			if (obj.has(minileaguesTag)) {
				this.minileagues = obj.getJSONArray(minileaguesTag);
			} else {
				this.minileagues = null;
			}
			
			// -1 is used both when the key is missing and when its value is not numeric, and both
			// cases map to E_NORESPONSECODE. For example, responsecode 2 selects values()[2],
			// which is E_NOT_FOUND.
			int tmpRespCode = obj.optInt(responseCodeTag,-1);
			if (tmpRespCode != -1){
				this.responseCode = ServerResponseCode.values()[tmpRespCode];
			} else {
				this.responseCode = ServerResponseCode.E_NORESPONSECODE;
			}
			
		} catch (JSONException e) {
			Log.e("SimpleResponceJSONParser", "Wrong server responce: " + e);
			throw new FiTWrongServerResponce(
					"SimpleResponceJSONParser get wrong server responce");
		} catch (ClassCastException e) {
			Log.e("SimpleResponceJSONParser", "Wrong server responce: " + e);
			throw new FiTWrongServerResponce(
					"SimpleResponceJSONParser get wrong server responce");
		}

		if ((responce == null) || (description == null)) {
			throw new FiTWrongServerResponce(
					"SimpleResponceJSONParser get wrong server responce");
		}

		return new SimpleResponse(responce, description, showPromo, userId,
				createTeam, minileagues, responseCode);
	}
}

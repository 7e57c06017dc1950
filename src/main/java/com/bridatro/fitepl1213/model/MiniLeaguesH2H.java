/*
 * Immutable record of one mini-league head-to-head fixture, parsed from a server JSON object by a
 * package-private constructor. Team ids and scores are parsed as ints from their text, while wager
 * and status are kept as raw strings. creditswager defaults to "0" when absent, and every other
 * key is required. Any JSON or number error becomes FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniLeaguesH2H {
	public final int head2headId;
    public final int homeTeamId;
    public final String homeTeamName;
    public final int awayTeamId;
    public final String awayTeamName;
    public final String wager;
    public final String status;
    public final String fitCreditsWager;
    public final int homeTeamScore;
    public final int awayTeamScore;
    
/**
 * Scores must parse as ints, so a score given as JSON null, whose text is "null", rejects the
 * whole fixture.
 */
MiniLeaguesH2H(JSONObject obj) throws FiTWrongServerResponce {
	try {
		String tempStr;
		
		tempStr = obj.getString("headtoheadid");
		head2headId = Integer.parseInt(tempStr);
		
		homeTeamId = Integer.parseInt(obj.getString("hometeamid"));
		homeTeamName = obj.getString("hometeamname");
		awayTeamId = Integer.parseInt(obj.getString("awayteamid"));
		awayTeamName = obj.getString("awayteamname");
		wager = obj.getString("wager");
		status = obj.getString("status");
		fitCreditsWager = obj.optString("creditswager", "0");
		homeTeamScore = Integer.parseInt(obj.getString("hometeamscore"));
		awayTeamScore = Integer.parseInt(obj.getString("awayteamscore"));
	} catch (JSONException e) {
		throw new FiTWrongServerResponce("MiniLeaguesH2H.MiniLeaguesH2H() wrong json object format", e);
	} catch (NumberFormatException e) {
		throw new FiTWrongServerResponce("MiniLeaguesH2H.MiniLeaguesH2H() wrong json object format", e);
	}
}
}

package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.Wager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One finished head-to-head. "result" is won, lost or draw, in any case.
 */
public class HeadtoheadResult {
	HeadtoheadResult(JSONObject obj) throws FiTWrongServerResponce {
		try {
			teamId = Integer.parseInt(obj.getString("teamid"));
			fixtureWeekId = Integer.parseInt(obj.getString("fixtureweekid"));
			badgeId = Integer.parseInt(obj.getString("badgeid"));
			opponentTeamName = obj.getString("name");
			managerFirstname = obj.getString("mgrfirstname");
			managerLastname = obj.getString("mgrlastname");
			challengerPoints = Integer.parseInt(obj.getString("challengerpoints"));
			opponentPoints = Integer.parseInt(obj.getString("opponentpoints"));
			wager = HeadtoheadCurrents.parseWager(obj.getString("wager"));
			fitCreditsWager = obj.optString("creditswager", "0");
			String tmp = obj.getString("result");
			if (tmp.equalsIgnoreCase("won")) {
				result = CompetitionResult.WIN;
			} else if (tmp.equalsIgnoreCase("lost")) {
				result = CompetitionResult.LOSE;
			} else if (tmp.equalsIgnoreCase("draw")) {
				result = CompetitionResult.DRAW;
			} else {
				throw new FiTWrongServerResponce("HeadtoheadResult.HeadtoheadResult(): wrong \"result\" - " + tmp);
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("HeadtoheadResult.HeadtoheadResult() wrong json object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("HeadtoheadResult.HeadtoheadResult() wrong json object format", e);
		}
	}

	public final int teamId;
	public final int fixtureWeekId;
	public final int badgeId;
	public final String opponentTeamName;
	public final String managerFirstname;
	public final String managerLastname;
	public final int challengerPoints;
	public final int opponentPoints;
	public final Wager wager;
	public final String fitCreditsWager;
	public final CompetitionResult result;
}

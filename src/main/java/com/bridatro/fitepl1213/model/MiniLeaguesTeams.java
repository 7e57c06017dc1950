/*
 * Parses one team entry of a mini-league response into final fields: ids, badge, points, money
 * values and per-stat counts. Numbers arrive as JSON strings and are parsed with Integer.parseInt
 * or Float.parseFloat; a missing required key or unparsable number throws FiTWrongServerResponce.
 * MiniLeagueDetails builds one per element of its "teams" array and keys its map on teamId.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniLeaguesTeams implements Serializable {
	/**
	 * Fixed serial version so saved instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 970604884930118957L;
	public MiniLeaguesTeams(JSONObject jsonTeamInMiniLeague) throws FiTWrongServerResponce {
		try {
			teamId  = Integer.parseInt(  jsonTeamInMiniLeague.getString("userteamid")  );
			// The only optional field: optString gives "" when the key is absent instead of
			// failing.
			miniLeagueTeamId  = jsonTeamInMiniLeague.optString("minileagueteamid");
			teamName = jsonTeamInMiniLeague.getString("name");
			bageId = Integer.parseInt(  jsonTeamInMiniLeague.getString("badgeid")  );
			points = Integer.parseInt(  jsonTeamInMiniLeague.getString("points")  );
			// Value, bank and escrow are decimal strings, e.g. "95.5" parses to 95.5f.
			value = Float.parseFloat(jsonTeamInMiniLeague.getString("value"));
			bank= Float.parseFloat(jsonTeamInMiniLeague.getString("bank"));
			escrow= Float.parseFloat(jsonTeamInMiniLeague.getString("escrow"));
			userId = Integer.parseInt(  jsonTeamInMiniLeague.getString("userid")  );
			managerFirstName = jsonTeamInMiniLeague.getString("firstname");
			managerLastName = jsonTeamInMiniLeague.getString("lastname");
			pointsThisWeek = Integer.parseInt(  jsonTeamInMiniLeague.getString("pointsthisweek")  );
			String pointsThisMonth = jsonTeamInMiniLeague.getString("pointsthismonth");
			// The literal "null" becomes 0; only this field gets that fallback, so "null"
			// elsewhere throws NumberFormatException.
			if(pointsThisMonth.equals("null")) { 
				this.pointsThisMonth = 0;
			} else {
				this.pointsThisMonth = Integer.parseInt(pointsThisMonth);
			}
			goals = Integer.parseInt(  jsonTeamInMiniLeague.getString("goals")  );
			assists = Integer.parseInt(  jsonTeamInMiniLeague.getString("assists"));
			cleanShees = Integer.parseInt(  jsonTeamInMiniLeague.getString("cleansheets")  );
			concedes = Integer.parseInt(  jsonTeamInMiniLeague.getString("concedes"));
		}
		catch (JSONException e) {
			// JSON and number errors are both wrapped, so callers only handle
			// FiTWrongServerResponce.
			throw new FiTWrongServerResponce("MiniLeaguesTeams.MiniLeaguesTeams() wrong json object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("MiniLeaguesTeams.MiniLeaguesTeams() wrong json object format", e);
		}
	}
	public final int teamId;
	public final String miniLeagueTeamId;
	public final String teamName;
	public final int bageId;
	
	public final int points;
	public final float value;
	public final float bank;
	public final float escrow;
	
	public final int userId;
	public final String managerFirstName;
	public final String managerLastName;
	public final int pointsThisWeek;
	public final int pointsThisMonth;
	
	public final int goals;
	public final int assists;
	public final int cleanShees;
	public final int concedes;
}

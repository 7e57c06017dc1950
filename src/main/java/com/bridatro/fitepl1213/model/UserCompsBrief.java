/*
 * Turns one competition entry from the user's team summary into its name, id, type and status,
 * plus one UserTeamBrief per element of its "teams" array. Team counts arrive as strings and are
 * converted with new Integer. JSON errors, number format errors and IllegalArgumentException from
 * UserTeamBrief all surface as FiTWrongServerResponce. TeamManager.updateUserTeamsBrief builds one
 * per array element.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCompsBrief {

    public final String appName;
    public final int appId;
    public final int appType;
    public final String appStatus;
    /**
     * The only mutable field; filled in the constructor with teams in array order.
     */
    public ArrayList<UserTeamBrief> userTeamsBrief;

    /**
     * Every key read here except maxtransfers is required, and compid and comptypeid must be
     * integer strings.
     */
    UserCompsBrief(JSONObject jsonObject) throws FiTWrongServerResponce {
        try {
            this.appName = jsonObject.getString("comp");

            final String appIdValue = jsonObject.getString("compid");
            this.appId = new Integer(appIdValue);

            final String appTypeValue = jsonObject.getString("comptypeid");
            this.appType = new Integer(appTypeValue);

            this.appStatus = jsonObject.getString("compstatus");

            JSONArray jsonArray = jsonObject.getJSONArray("teams");
            int teamsCount = jsonArray.length();

            this.userTeamsBrief = new ArrayList<UserTeamBrief>(teamsCount);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Reassigns the parameter to the current team object, so after the loop jsonObject
                // no longer refers to the competition.
                jsonObject = jsonArray.getJSONObject(i);

                final String teamIdValue = jsonObject.getString("teamid");
                final String teamNameValue = jsonObject.getString("teamname");
                final String pointsValue = jsonObject.getString("points");
                final String badgeIdValue = jsonObject.getString("badgeid");
                final String transfersUsedValue = jsonObject.getString("transfersused");
                final String weekPointsValue = jsonObject.getString("weekpoints");
                // monthpoints is read with getInt while the other counts are read as strings;
                // maxtransfers defaults to 0 when absent.
                final int monthPointsValue = jsonObject.getInt("monthpoints");
                final int maxTransfersValue = jsonObject.optInt("maxtransfers");

                final Integer teamIdInt = new Integer(teamIdValue);
                final Integer pointsInt = new Integer(pointsValue);
                final Integer badgeIdInt = new Integer(badgeIdValue);
                final Integer transfersUsedInt = new Integer(transfersUsedValue);
                final Integer weekPointsInt = new Integer(weekPointsValue);
                final Integer monthPointsInt = new Integer(monthPointsValue);
                final Integer maxTransfers = new Integer(maxTransfersValue);
                try {
                    // Each brief also carries this competition's appId; for example, a competition
                    // with compid "12" gives every team brief appId 12.
                    final UserTeamBrief udBrief = new UserTeamBrief(teamIdInt, teamNameValue, pointsInt, badgeIdInt, transfersUsedInt, weekPointsInt, monthPointsInt, maxTransfers, appId);
                    this.userTeamsBrief.add(udBrief);
                } catch (IllegalArgumentException e) {
                    throw new FiTWrongServerResponce("UserCompsBrief.UserCompsBrief", e);
                }
            }

        } catch (JSONException e) {
            throw new FiTWrongServerResponce("UserCompsBrief.UserCompsBrief(): Wrong json format data", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce("UserCompsBrief.UserCompsBrief(): Wrong json format data", e);
        }

    }

}

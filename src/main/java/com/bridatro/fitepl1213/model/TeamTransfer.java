/*
 * Parses one element of a team's transfer-history array into typed, immutable values and fails
 * with FiTWrongServerResponce on malformed data. Position and transfer-type strings are mapped to
 * an enum and a boolean, with fallbacks for unknown values.
 */
package com.bridatro.fitepl1213.model;

import android.util.Log;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamTransfer {

    public final int transferId;
    public final int playerId;
    public final String forename;
    public final String surename;
    public final PlayerPosition position;
    public final String teamAbbr;
    public final float cost;
    public final boolean isInTransfer;
    public final int points;

    /**
     * idx is used only in the debug log. Null or absent name, position and team-abbreviation
     * values become empty strings. The transfer id and player id must be present, and cost and
     * points must parse: a null cost becomes "", and Float.parseFloat("") throws, which is wrapped
     * as FiTWrongServerResponce.
     */
    TeamTransfer(int idx, JSONObject jsonObject) throws FiTWrongServerResponce {
        String temp;
        try {
            Log.d("temp", "i:" + idx);
            this.transferId = Integer.parseInt(jsonObject.getString("userteamplayertransferid"));
            this.playerId = Integer.parseInt(jsonObject.getString("playerid"));
            this.forename = jsonObject.isNull("forename") ? "" : jsonObject.optString("forename");
            this.surename = jsonObject.isNull("surname") ? "" : jsonObject.optString("surname");
            temp = jsonObject.isNull("position") ? "" : jsonObject.getString("position");
            // Unrecognised or missing positions map to PlayerPosition.EMPTY rather than failing.
            if ("DEF".equals(temp)) {
                this.position = PlayerPosition.DEF;
            } else if ("GK".equals(temp)) {
                this.position = PlayerPosition.GK;
            } else if ("MID".equals(temp)) {
                this.position = PlayerPosition.MID;
            } else if ("FOR".equals(temp)) {
                this.position = PlayerPosition.FOR;
            } else {
                this.position = PlayerPosition.EMPTY;
            }

            this.teamAbbr = jsonObject.isNull("teamabbr") ? "" : jsonObject.getString("teamabbr");
            temp = jsonObject.isNull("cost") ? "" : jsonObject.getString("cost");
            this.cost = Float.parseFloat(temp);

            temp = jsonObject.isNull("transfertype") ? "" : jsonObject.getString("transfertype");
            // Only "in" marks an incoming transfer; "out" and any other or missing value give
            // false.
            if ("in".equals(temp)) {
                isInTransfer = true;
            } else if ("out".equals(temp)) {
                isInTransfer = false;
            } else {
                isInTransfer = false;
            }
            temp = jsonObject.isNull("points") ? "" : jsonObject.getString("points");
            this.points = Integer.parseInt(temp);
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("TeamTransfer.TeamTransfer(): Wrong json format data", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce("TeamTransfer.TeamTransfer(): Wrong json format data", e);
        }
    }

}

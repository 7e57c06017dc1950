/*
 * Builds a snapshot of one fantasy team from the server's team JSON and separately holds its
 * transfer history. The constructor parses a JSON object string in one pass. Optional lists
 * (players as PlayerModel, subs as TransferModel) are read leniently, scalar fields are read
 * strictly and converted from strings, and the players array is read a second time into
 * PlayerInTeam objects. JSON and cast failures are rethrown as FiTWrongServerResponce. The
 * transfer list stays null until updateTransfers is called with a second payload.
 */
package com.bridatro.fitepl1213.model;

import android.util.Log;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Team implements Serializable {

    private static final long serialVersionUID = 970604884930118447L;
    /**
     * Null after construction and filled only by updateTransfers, so getTransfers returns null
     * until that call succeeds.
     */
    private ArrayList<TeamTransfer> transfers;
    /**
     * Filled from the lenient first read of the players array, so it stays an empty list when that
     * key is absent; setTeamPlayers replaces it wholesale.
     */
    private ArrayList<PlayerModel> teamPlayers = new ArrayList<PlayerModel>();

    public ArrayList<PlayerModel> getTeamPlayers() {
        return teamPlayers;
    }

    public void setTeamPlayers(ArrayList<PlayerModel> teamPlayers) {
        this.teamPlayers = teamPlayers;
    }

    public static final int TEAM_NOT_ACTIVATE = Integer.MIN_VALUE;

    public final int teamId;
    public final String teamName;

    public final Captain captain;

    public final int maxTransfers;

    /**
     * Second view of the same players array, as PlayerInTeam; unlike teamPlayers this read is
     * mandatory, so a response without players fails construction.
     */
    public final ArrayList<PlayerInTeam> players;

    public final String pitchId;
    public final int userId;
    public final int badgeId;
    /**
     * Both fall back to "0" together when either key is missing.
     */
    public String fitCredits, fitCreditsEscrow;
    public final boolean isCoach;
    public final String managerFirstName;
    public final String managerLastName;

    public final int points;
    public final float value;
    public final float bank;
    public final float escrow;

    public final boolean preseason;
    public final boolean verified;
    public final int pointsThisWeek;
    public final int pointsThisMonth;

    /**
     * Holds -1 when the server sends "n/a" instead of a number; transfersUsed uses the same
     * sentinel.
     */
    public final int transferCredits;

    public final int transfersUsed;
    public final boolean canBuyTransfers;

    public final float highestValue;
    public final float lowestValue;
    public final float percentageChange;
    public final int fixtureWeekId;
    public final int unread;

    /**
     * One TransferModel per entry of the optional subs array; empty when that key is absent.
     */
    private ArrayList<TransferModel> teamSubs;
    /**
     * Always 0 or 1 after construction, because any other value aborts parsing.
     */
    public final int isMine;
    public final int appType;


    public ArrayList<TransferModel> getTeamSubs() {
        return teamSubs;
    }

    public void setTeamSubs(ArrayList<TransferModel> teamSubs) {
        this.teamSubs = teamSubs;
    }

    /**
     * Throws FiTWrongServerResponce on malformed JSON, a top-level value that is not an object, a
     * missing required key, or a bad coach or ismine value. A non-numeric string in a field parsed
     * with Integer.parseInt or Float.parseFloat raises NumberFormatException, which is not among
     * the caught types and leaves the constructor unwrapped.
     */
    public Team(String jsonData) throws FiTWrongServerResponce {
        // Initialised before parsing so both lists are non-null even when the optional arrays are
        // missing.
        this.teamPlayers = new ArrayList<PlayerModel>();
        this.teamSubs = new ArrayList<TransferModel>();

        JSONTokener tokener = new JSONTokener(jsonData);

        JSONObject jsonOb = null;

        try {
            // The cast throws ClassCastException, mapped below to FiTWrongServerResponce, when the
            // payload is an array or bare value rather than an object.
            jsonOb = (JSONObject) tokener.nextValue();

            // optInt yields 0 when the key is absent or not numeric, so a missing key and an
            // explicit 0 look the same.
            maxTransfers = jsonOb.optInt("maxtransfers");

            final JSONArray players = jsonOb.optJSONArray("players");
            if (players != null) {
                this.teamPlayers = new ArrayList<PlayerModel>();
                PlayerModel player = null;
                for (int i = 0; i < players.length(); i++) {
                    player = new PlayerModel(players.optJSONObject(i));
                    this.teamPlayers.add(player);
                }
            }

            // Each sub entry pairs an incoming and an outgoing player. Every transfer is created
            // with no game-engine view, takes its setup id from "time" and takes its locked flag
            // from "completed".
            final JSONArray subs = jsonOb.optJSONArray("subs");
            if (subs != null) {
                this.teamSubs = new ArrayList<TransferModel>();
                TransferModel transfer = null;
                for (int i = 0; i < subs.length(); i++) {

                    JSONObject tempOb = subs.optJSONObject(i);
                    PlayerModel in = new PlayerModel(tempOb.optJSONObject("in"));
                    PlayerModel out = new PlayerModel(tempOb.optJSONObject("out"));
                    FiTGameEngine.GameEngineViews viewType = FiTGameEngine.GameEngineViews.ENoView;
                    String setupId = tempOb.optString("time");
                    boolean locked = tempOb.optBoolean("completed");

                    // Exactly two ids, the incoming player's first and the outgoing player's
                    // second, each taken from getTeamId.
                    ArrayList<String> playerIds = new ArrayList<String>();
                    playerIds.add(in.getTeamId());
                    playerIds.add(out.getTeamId());

                    transfer = new TransferModel(in, out, viewType, setupId, locked, playerIds);
                    this.teamSubs.add(transfer);
                }
            }

            // Only the string "1" counts as verified, and a missing key defaults to "0"; for
            // example "true" or "2" both give false.
            if (jsonOb.optString("verified", "0").equalsIgnoreCase("1")) {
                verified = true;
            } else {
                verified = false;
            }

            preseason = jsonOb.optBoolean("preseason", false);

            pitchId = jsonOb.optString("pitchid", "0");

            // getString throws JSONException for a missing key, so every field read this way from
            // here on is required.
            final String userIdValue = jsonOb.getString("userid");
            userId = Integer.parseInt(userIdValue);

            final String teamIdValue = jsonOb.getString("userteamid");
            teamId = Integer.parseInt(teamIdValue);

            teamName = jsonOb.getString("userteamname");

            final String badgeIdValue = jsonOb.getString("badgeid");
            badgeId = Integer.parseInt(badgeIdValue);

            final String appTypeValue = jsonOb.getString("apptype");
            appType = Integer.parseInt(appTypeValue);

            // If either credit key is missing, both are reset to "0", even when credits itself was
            // read; the exception is printed and parsing continues.
            try {
                fitCredits = jsonOb.getString("credits");
                fitCreditsEscrow = jsonOb.getString("creditsescrow");
            } catch (Exception ex) {
                fitCredits = "0";
                fitCreditsEscrow = "0";
                ex.printStackTrace();
            }

            // An empty or literal "null" coach value is treated as 0. After that only 0 and 1 are
            // accepted; for example "2" throws FiTWrongServerResponce.
            String coachValue = jsonOb.getString("coach");
            if (coachValue.length() == 0 || coachValue.equalsIgnoreCase("null"))
                coachValue = "0";

            final int intCoachValue = Integer.parseInt(coachValue);
            switch (intCoachValue) {
            case 0:
                this.isCoach = false;
                break;
            case 1:
                this.isCoach = true;
                break;
            default:
                throw new FiTWrongServerResponce("ManagerData.ManagerData(): " + "wrong value of \"isCoach\" tag - " + coachValue);
            }

            managerFirstName = jsonOb.getString("mgrfirstname");
            managerLastName = jsonOb.getString("mgrlastname");

            this.points = Integer.parseInt(jsonOb.getString("points"));
            this.value = Float.parseFloat(jsonOb.getString("value"));
            this.bank = Float.parseFloat(jsonOb.getString("bank"));
            this.escrow = Float.parseFloat(jsonOb.getString("escrow"));

            this.pointsThisWeek = Integer.parseInt(jsonOb.getString("pointsthisweek"));
            this.pointsThisMonth = Integer.parseInt(jsonOb.getString("pointsthismonth"));

            // A literal "n/a" maps to -1; anything else must parse as an integer.
            final String transfercredits = jsonOb.getString("transfercredits");
            if ("n/a".equals(transfercredits))
                this.transferCredits = -1;
            else
                this.transferCredits = Integer.parseInt(transfercredits);

            final String transfersused = jsonOb.getString("transfersused");
            if ("n/a".equals(transfersused))
                this.transfersUsed = -1;
            else
                this.transfersUsed = Integer.parseInt(transfersused);

            // Only the exact string "NO" disables buying; a missing key gives "" and therefore
            // true.
            if ("NO".equals(jsonOb.optString("canbuytransfers")))
                this.canBuyTransfers = false;
            else
                this.canBuyTransfers = true;

            this.highestValue = Float.parseFloat(jsonOb.getString("highestvalue"));
            this.lowestValue = Float.parseFloat(jsonOb.getString("lowestvalue"));
            this.percentageChange = Float.parseFloat(jsonOb.getString("percentagechange"));

            this.fixtureWeekId = Integer.parseInt(jsonOb.getString("fixtureweekid"));

            this.unread = Integer.parseInt(jsonOb.getString("unread"));

            this.isMine = Integer.parseInt(jsonOb.getString("ismine"));

            // ismine is checked as a 0/1 flag; any other number aborts construction.
            if (1 != this.isMine && 0 != this.isMine)
                throw new FiTWrongServerResponce("Team.Team():" + "Wrong responce on getUserTeam method: " + "wrong value of \"ismine\"");

            // captain is optional and left null when absent, so callers must check it before use.
            if (jsonOb.has("captain")) {
                JSONObject captJson = jsonOb.getJSONObject("captain");
                this.captain = new Captain(captJson);
            } else {
                captain = null;
            }
            // Reads the same array as teamPlayers again, this time strictly: getJSONArray throws
            // if the key is missing or not an array, and getJSONObject throws for any element that
            // is not an object.
            JSONArray jsonPlayers = jsonOb.getJSONArray("players");

            int teamPlayersCount = jsonPlayers.length();

            ArrayList<PlayerInTeam> playersLocal = new ArrayList<PlayerInTeam>(teamPlayersCount);

            for (int pi = 0; pi < teamPlayersCount; pi++) {
                JSONObject jsonPlayer = jsonPlayers.getJSONObject(pi);
                playersLocal.add(new PlayerInTeam(jsonPlayer));
            }
            this.players = playersLocal;
            // When present, sameteam overwrites the static FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB, so
            // parsing a team changes a value shared by all code that reads it. Without the key the
            // earlier value stays.
            if (jsonOb.has("sameteam")) {
                FiTConfig.MAX_PLAYERS_FROM_ONE_CLUB = Integer.parseInt(jsonOb.getString("sameteam"));
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("Team.Team():" + "Wrong responce on getUserTeam method.", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce("Team.Team():" + "Wrong responce on getUserTeam method.", e);
        }
    }

    /**
     * Parses a JSON array of transfers and replaces the transfer list, giving each TeamTransfer
     * its array index. The new list is assigned before the loop, so a bad element leaves a partial
     * list behind along with the thrown FiTWrongServerResponce.
     */
    public void updateTransfers(String jsonData) throws FiTWrongServerResponce {

        JSONTokener tokener = new JSONTokener(jsonData);

        Object result = null;
        try {
            result = tokener.nextValue();
            final JSONArray jsonTransfer = (JSONArray) result;

            int playersCount = jsonTransfer.length();
            transfers = new ArrayList<TeamTransfer>(playersCount);

            Log.d("temp", "len:" + playersCount);

            JSONObject jsonPlayer;
            TeamTransfer player;
            for (int i = 0; i < playersCount; i++) {
                jsonPlayer = jsonTransfer.getJSONObject(i);
                player = new TeamTransfer(i, jsonPlayer);
                transfers.add(player);
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("Team.updateTransfers():" + "Wrong responce on getUserTeam method.", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce("Team.updateTransfers():" + "Wrong responce on getUserTeam method.", e);
        }
    }

    public ArrayList<TeamTransfer> getTransfers() {
        return transfers;
    }
}

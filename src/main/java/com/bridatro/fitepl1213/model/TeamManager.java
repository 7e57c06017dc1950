/*
 * Process-wide cache of parsed teams and of the user's competition summaries, created lazily by
 * getInstance and registered with SingletonHolder so it can be reset. updateUserTeam parses team
 * JSON into a Team and files it by team id. setCurrentUserTeamId picks which cached team
 * getCurrentUserTeam returns, and -1 marks that none is chosen. resetNormal drops all state and
 * the instance itself, so the next getInstance builds a fresh one.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.SingletonHolder;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TeamManager implements Resetable {

    private static TeamManager self;

    /**
     * -1 means no team is chosen and hasTeam tests for it. The setter refuses any negative value,
     * so only resetNormal can restore -1.
     */
    private int currentUserTeamId = -1;

    private ArrayList<UserCompsBrief> userCompsBrief;

    private TeamManager() {
        SingletonHolder.getInsatnce().registerSingleton(this);
    }

    /**
     * Keyed by Team.teamId. It becomes null after resetNormal, so a reference to the old instance
     * must not be used after a reset.
     */
    private HashMap<Integer, Team> teams = new HashMap<Integer, Team>();

    public static synchronized TeamManager getInstance() {
        if (self == null) {
            self = new TeamManager();
        }
        return self;
    }

    public ArrayList<UserCompsBrief> getUserCompsBrief() {
        return userCompsBrief;
    }

    /**
     * Replaces userCompsBrief with one UserCompsBrief per array element. The new list is assigned
     * before parsing, so a failure part-way leaves it partially filled.
     */
    public void updateUserTeamsBrief(String jsonData) throws FiTWrongServerResponce {

        JSONTokener tokener = new JSONTokener(jsonData);

        Object result = null;
        try {
            result = tokener.nextValue();
            final JSONArray jsonComps = (JSONArray) result;

            int compsCount = jsonComps.length();
            userCompsBrief = new ArrayList<UserCompsBrief>(compsCount);

            JSONObject jsonComp;
            UserCompsBrief comp;
            for (int i = 0; i < compsCount; i++) {
                jsonComp = jsonComps.getJSONObject(i);
                try {
                    comp = new UserCompsBrief(jsonComp);
                    userCompsBrief.add(comp);
                } catch (IllegalArgumentException e) {
                    throw new FiTWrongServerResponce("TeamManager.updateUserTeamsBrief", e);
                }
            }
        } catch (JSONException e) {
            throw new FiTWrongServerResponce("TeamManager.updateUserTeamsBrief", e);
        } catch (ClassCastException e) {
            throw new FiTWrongServerResponce("TeamManager.updateUserTeamsBrief", e);
        } catch (NumberFormatException e) {
            throw new FiTWrongServerResponce("TeamManager.updateUserTeamsBrief", e);
        }
    }

    public int getCurrentUserTeamId() {
        return currentUserTeamId;
    }

    public void setCurrentUserTeamId(int currentUserTeamId) {
        if (currentUserTeamId < 0)
            throw new IllegalArgumentException("TeamManager.setCurrentUserTeamId() : id can't be negative");
        this.currentUserTeamId = currentUserTeamId;
    }

    /**
     * Parses the team, replaces any cached team with the same id, and returns that id; it does not
     * change the current team id.
     */
    public int updateUserTeam(String jsonData) throws FiTWrongServerResponce {
        Team team = new Team(jsonData);

        Integer teamId = new Integer(team.teamId);

        if (teams.containsKey(teamId)) {
            teams.remove(teamId);
        }
        teams.put(teamId, team);

        return teamId;
    }

    /**
     * Needs the current team to be cached; otherwise getCurrentUserTeam returns null and this
     * dereference throws NullPointerException.
     */
    public String getCurrentTeamPitchId() {
        return getCurrentUserTeam().pitchId;
    }

    public Team getCurrentUserTeam() {
        return getTeamForId(currentUserTeamId);
    }

    public Team getTeamForId(int id) {
        return teams.get(Integer.valueOf(id));
    }

    /**
     * Empties every cached team, not only the current one, and keeps currentUserTeamId, so
     * getCurrentUserTeam returns null until that team is loaded again.
     */
    public void clearCurrentTeam() {
        teams.clear();
    }

    @Override
    public void resetNormal() {
        currentUserTeamId = -1;
        userCompsBrief = null;
        teams = null;
        self = null;
        System.gc();
    }

    public boolean hasTeam() {
        return currentUserTeamId != -1;
    }
}

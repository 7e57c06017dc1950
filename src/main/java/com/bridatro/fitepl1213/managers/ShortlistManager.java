/*
 * Keeps per-team shortlists of player ids in one JSON object, keyed by team id with a JSONArray of
 * ids as each value, and stores the whole object as text in a private app file. The singleton's
 * constructor loads that file once; every successful add, remove or migration rewrites the full
 * file, while lookups read only the in-memory map. The key "-1" holds a list that
 * migrateTempShortlist moves under a real team id.
 */
package com.bridatro.fitepl1213.managers;

import android.util.Log;

import com.bridatro.fitepl1213.ApplicationContext;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortlistManager {
    
    //// SINGLETON STUFF
    private static ShortlistManager instance = null;
    public static synchronized ShortlistManager getInstance()
    {
        if (null == instance)
        {
            initInstance();
        }
        return instance;
    }
    private static void initInstance()
    {
        if (instance == null)
        {
            instance = new ShortlistManager();
        }
    }
    
    //DATA
    private static JSONObject shortlistMap;
    private static String ShortListFileName = "fit_shortlist";
    
    private static final String TAG = ShortlistManager.class.getCanonicalName();
    
    private ShortlistManager()
    {

        String temp = null;
        try {
            temp = readShortlist();
        } catch (IOException e) {
            Log.v(TAG, "Couldn't read shortlist, starting again: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        try {
            if (temp != null) {
                shortlistMap = new JSONObject(temp);
            } else {
                shortlistMap = new JSONObject();
            }
        } catch (JSONException e) {
            Log.v(TAG, "Failed to create json for shortlist map!" + e.getLocalizedMessage());
            e.printStackTrace();
            shortlistMap = new JSONObject();
        }
    }

    private void saveShortlist() throws IOException {
        // MODE_PRIVATE without append truncates the file, so each save replaces the whole stored
        // map.
        FileOutputStream fOut = ApplicationContext.get().openFileOutput(ShortListFileName, ApplicationContext.get().MODE_PRIVATE);
        try {
            fOut.write(shortlistMap.toString().getBytes());
        } finally {
            fOut.close();
        }
        Log.v(TAG, "Shortlist saved!");
    }

    private String readShortlist() throws IOException {
        String temp = "";
        FileInputStream fIn = ApplicationContext.get().openFileInput(ShortListFileName);
        int c;
        try {
            while( (c = fIn.read()) != -1) {
                temp = temp + Character.toString((char)c);
            }
        } finally {
            fIn.close();
        }
        Log.v(TAG, "Found shortlist! " + temp);
        return temp;
    }

    public JSONArray getShortlist(String teamId) {
        if (shortlistMap.has(teamId)) {
            try {
                // Returns the stored array itself, so changes a caller makes to it alter the map
                // but reach the file only on the next save.
                return shortlistMap.getJSONArray(teamId);
            } catch (JSONException e) {
                Log.v(TAG, "No such shortlist for teamid: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public boolean isPlayerShortlisted(String aPlayerId, String teamId) throws JSONException
    {
        if (shortlistMap != null)
        {
            if (shortlistMap.has(teamId))
            {
                JSONArray shortList = shortlistMap.getJSONArray(teamId);
                if (shortList.length() > 0)
                {
                    for (int x = 0; x < shortList.length(); x++)
                    {
                        String aId = shortList.getString(x);
                        // Ids are compared ignoring case, so "P12" and "p12" count as the same
                        // player.
                        if (aId.equalsIgnoreCase(aPlayerId))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Creates the team's array on first use; an id already present is appended again, since no
     * duplicate check is made.
     */
    public boolean addPlayerToShortlist(String fitplayerId, String teamId)
    {
        if (!shortlistMap.has(teamId)) {
            try {
                shortlistMap.put(teamId, new JSONArray());
            } catch (JSONException e) {
                Log.v(TAG, "Couldn't created new shortlist for team: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        try {
            JSONArray shortList = shortlistMap.getJSONArray(teamId);
            shortList.put(fitplayerId);
            Log.v(TAG, "Successfully added player to shortlist");
            try {
                // A failed save is only printed; the in-memory add stands and true is still
                // returned.
                this.saveShortlist();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } catch (JSONException e) {
            Log.v(TAG, "Couldn't find shortlist for teamid: " + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    public boolean removePlayerFromShortlist(String fitplayerId, String teamId) throws JSONException
    {
        if (shortlistMap.has(teamId)) {
            JSONArray shortList = shortlistMap.getJSONArray(teamId);
            if (shortList.length() > 0) {
                // Stops at the first case-insensitive match, so when an id appears more than once
                // only one copy is removed per call.
                for (int x = 0; x < shortList.length(); x++) {
                    String aId = shortList.getString(x);
                    if (aId.equalsIgnoreCase(fitplayerId)) {
                        shortList.remove(x);
                        Log.v(TAG, "Removed player from shortlist");
                        // An emptied list drops its team key, after which getShortlist returns
                        // null for that team rather than an empty array.
                        if (shortList.length() == 0) {
                            shortlistMap.remove(teamId);
                            Log.v(TAG, "Removed shortlist for iteam");
                        }
                        try {
                            this.saveShortlist();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                }
            }
        }
        Log.v(TAG, "Failed to remove player from shortlist!");
        return false;
    }
    
    /**
     * Moves the "-1" list under newTeamId, replacing any list that team already had, then deletes
     * "-1" and saves; returns false and changes nothing when there is no "-1" entry.
     */
    public boolean migrateTempShortlist(String newTeamId)
    {
        if (shortlistMap.has("-1")) {
            JSONArray tempList = null;
            try {
                tempList = shortlistMap.getJSONArray("-1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                shortlistMap.put(newTeamId, tempList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            shortlistMap.remove("-1");
            try {
                this.saveShortlist();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

}

/*
 * Keeps per-team player shortlists as one JSON object that maps a team id to an array of player
 * ids. The map is held in a static field and persisted to a private app file. The lazily created
 * singleton loads that file once in its constructor and falls back to an empty map when the file
 * is missing or is not valid JSON. Each mutating method edits the in-memory map and then rewrites
 * the whole file. Write failures are only printed, so the map and the file can differ until the
 * next successful save.
 */
package com.bridatro.fitepl1213.manager;

import android.content.Context;
import android.util.Log;

import com.bridatro.fitepl1213.ApplicationContext;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortlistManager {

	/**
	 * Static, so every caller shares it through the singleton; the constructor sets it on every
	 * path, so it is non-null afterwards.
	 */
	private static JSONObject shortlistMap;
	private static ShortlistManager instance;
	private static final String TAG = ShortlistManager.class.getName();
	private static String ShortListFileName = "fit_shortlist";


	/**
	 * Synchronized so concurrent first calls create and load only one instance; the other methods
	 * are not synchronized.
	 */
	synchronized public static ShortlistManager getInstance() {
		if (instance == null)
			initInstance();
		return instance;
	}

	private static void initInstance() {
		if (instance == null)
			instance = new ShortlistManager();
	}

	private ShortlistManager() {
		String existingShortlist = null;
		try {
			// A missing file surfaces here as an IOException, which leaves existingShortlist null
			// and starts an empty map.
			existingShortlist = readShortlist();
		} catch (IOException e) {
			Log.v(TAG, "Couldn't read shortlist, starting again: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		try {
			// An empty file yields "", which the JSONObject constructor rejects, so that case also
			// ends with an empty map in the catch.
			if (existingShortlist != null)
				shortlistMap = new JSONObject(existingShortlist);
			else
				shortlistMap = new JSONObject();
		} catch (JSONException e) {
			Log.v(TAG, "Failed to create json for shortlist map!" + e.getLocalizedMessage());
			shortlistMap = new JSONObject();

			e.printStackTrace();
		}

	}

	private void saveShortlist() throws IOException {
		FileOutputStream outputStream;
		// MODE_PRIVATE replaces the previous contents, so each save writes the full current map.
		outputStream = ApplicationContext.get().openFileOutput(ShortListFileName, Context.MODE_PRIVATE);
		try {
			outputStream.write(shortlistMap.toString().getBytes());
		} finally {
			outputStream.close();
		}
		Log.v(TAG, "Shortlist saved!");
	}

	private String readShortlist() throws IOException {
		String shortlistJSON = "";

		FileInputStream inputStream;
		inputStream = ApplicationContext.get().openFileInput(ShortListFileName);
		int ch;
		try {
			while ((ch = inputStream.read()) != -1) {
				shortlistJSON = shortlistJSON + Character.toString((char) ch);
			}
		} finally {
			inputStream.close();
		}
		Log.v(TAG, "Found shortlist! " + shortlistJSON);
		return shortlistJSON;
	}

	/**
	 * Returns the array stored in the map itself, so edits to it change the map but are not saved;
	 * returns null when the team has no shortlist.
	 */
	public JSONArray getShortlist(String teamid) {
		if (shortlistMap.has(teamid))
			try {
				return shortlistMap.getJSONArray(teamid);
			} catch (JSONException e) {
				Log.v(TAG, "No such shortlist for teamid: " + e.getLocalizedMessage());

				e.printStackTrace();
			}

		return null;
	}

	/**
	 * Ids compare case-insensitively, so "P12" matches a stored "p12".
	 */
	public boolean isPlayerShortlisted(String playerid, String teamid) throws JSONException {
		if (shortlistMap != null && shortlistMap.has(teamid)) {
			JSONArray shortList = shortlistMap.getJSONArray(teamid);

			if (shortList.length() > 0) {
				for (int i = 0; i < shortList.length(); i++)
					if (shortList.getString(i).equalsIgnoreCase(playerid))
						return true;
			}
		}

		return false;
	}

	/**
	 * Adding an id that is already present appends a second copy. Returns true once the id is in
	 * memory, even if saving fails.
	 */
	public boolean addPlayerToShortlist(String playerid, String teamid) {
		if (!shortlistMap.has(teamid)) {
			try {
				shortlistMap.put(teamid, new JSONArray());
			} catch (JSONException e) {
				Log.v(TAG, "Couldn't created new shortlist for team: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
		try {
			JSONArray shortList = shortlistMap.getJSONArray(teamid);

			shortList.put(playerid);
			Log.v(TAG, "Successfully added player to shortlist");
			try {
				saveShortlist();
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

	/**
	 * Only the first matching entry is removed. A team whose list becomes empty loses its key, so
	 * getShortlist then returns null.
	 */
	public boolean removePlayerFromShortlist(String playerid, String teamid) throws JSONException {
		if (shortlistMap.has(teamid)) {
			JSONArray shortList = shortlistMap.getJSONArray(teamid);

			if (shortList.length() > 0) {
				for (int i = 0; i < shortList.length(); i++)
					if (shortList.getString(i).equalsIgnoreCase(playerid)) {
						// For example, removing index 1 from ["a","b","c"] stores a new array
						// ["a","c"] under the same team id.
						shortlistMap.put(teamid, removeObj(shortList.toString(), i));
						Log.v(TAG, "Removed player from shortlist");
						if (shortlistMap.getJSONArray(teamid).length() == 0) {
							shortlistMap.remove(teamid);
							Log.v(TAG, "Removed shortlist for iteam");

						}
						try {
							saveShortlist();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return true;
					}
			}
		}
		Log.v(TAG, "Failed to remove player from shortlist!");
		return false;
	}

	/**
	 * Rebuilds the array from its JSON text and copies every element except the one at index; an
	 * out-of-range index copies them all.
	 */
	private JSONArray removeObj(String jArray, int index) throws JSONException {
		JSONArray newJarry = new JSONArray();

		JSONArray tempJarry = new JSONArray(jArray);
		for (int i = 0; i < tempJarry.length(); i++)
			if (i != index)
				newJarry.put(tempJarry.get(i));

		return newJarry;
	}


	/**
	 * Moves the list stored under "-1" to teamid, replacing any list teamid had, then deletes "-1"
	 * and saves. Returns false and changes nothing when there is no "-1" entry.
	 */
	public  boolean  migrateTempShortlist(String teamid){
		if (shortlistMap.has("-1")) {
			JSONArray shortlist = null;
			try {
				shortlist = shortlistMap.getJSONArray("-1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				shortlistMap.put(teamid,shortlist);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			shortlistMap.remove("-1");
			try {
				saveShortlist();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}else
			return  false;
	}



}

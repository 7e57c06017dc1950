/*
 * Collects selected players and writes them out as a JSON array for the server. Players are added
 * as objects and are looked up and removed by playerId. getJSONString writes each player as an
 * object holding its playerid and valueid.
 */
package com.bridatro.fitepl1213.webClient;

import com.bridatro.fitepl1213.model.Player;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONStringer;

public class PlayersListJSONStringer {
	
    private static final String PLAYER_ID_TAG = "playerid";
    private static final String VALUE_ID_TAG = "valueid"; 

    /**
     * A HashSet, so duplicates are judged by Player's equals and hashCode, and the output order is
     * not fixed.
     */
    private HashSet<Player> players;
	
    public PlayersListJSONStringer()
    {
    	players = new HashSet<Player>(11);
    }
    
    public void addPlayer(Player player)
    {
    	if (player == null)
    	{
    		throw new IllegalArgumentException("PlayersListJSONStringer.addPlayer(): Parameters of this method are ID's and can't be negative");
    	}
    	players.add(player);
    }
    
    public boolean containsPlayer(int playerId)
    {
    	if (playerId < 0)
    	{
    		throw new IllegalArgumentException("PlayersListJSONStringer.addPlayer(): Parameters of this method are ID's and can't be negative");
    	}
    	Iterator<Player> ii = players.iterator();
    	while (ii.hasNext())
    	{
    		Player pp = ii.next();
    		if (pp.playerId == playerId)
    			return true;
    	}
    	return false;
    }
    
    public void removePlayer(int playerId)
    {
    	if (playerId < 0)
    	{
    		throw new IllegalArgumentException("PlayersListJSONStringer.addPlayer(): Parameters of this method are ID's and can't be negative");
    	}
    	Iterator<Player> ii = players.iterator();
    	while (ii.hasNext())
    	{
    		Player pp = ii.next();
    		if (pp.playerId == playerId)
    		{
    			// The break is required, because removing from the set while its iterator keeps
    			// going would make the next iterator call throw ConcurrentModificationException.
    			players.remove(pp);
    			break;
    		}
    	}
    }
    
    public HashSet<Player> getPlayerList()
    {
    	// Returns the live set, so changes the caller makes show up in later JSON output.
    	return players;
    }
    
    public String getJSONString() throws JSONException
    {
    	JSONStringer loc = new JSONStringer();
    	loc.array();
		Iterator<Player> ii = players.iterator();
    	while (ii.hasNext())
    	{
    		Player pp = ii.next();
    		loc.object();
    		loc.key(PLAYER_ID_TAG);
    		loc.value(pp.playerId);
    		loc.key(VALUE_ID_TAG);
    		loc.value(pp.valueId);
    		loc.endObject();
    	}
    	loc.endArray();
    	// An empty set yields "[]".
    	return loc.toString();
    }

}

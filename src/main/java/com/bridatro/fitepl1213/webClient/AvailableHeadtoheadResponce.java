/*
 * Turns a head-to-head availability reply string into final fields. A reply with meets is a
 * success carrying that count and a list of week numbers. A reply with response is a failure
 * carrying the server's response and description. Any other shape, malformed JSON, a non-object
 * top level or a non-numeric value raises FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.webclient;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AvailableHeadtoheadResponce {
	public final boolean isOperationSuccess;
	public final int meets;
	public final List<Integer> fixtureWeeks;
	
	public final String responce;
	public final String description;
	
	/**
	 * Each branch either assigns all five final fields or throws. Example:
	 * {"meets":"2","busyweeks":["4","9"]} gives meets 2 and fixtureWeeks [4, 9].
	 */
	AvailableHeadtoheadResponce( String dataStr ) throws FiTWrongServerResponce {
		JSONTokener jsonreply = new JSONTokener( dataStr );
		try {
			
			Object obj = jsonreply.nextValue();
			// A top-level array or scalar fails this cast and is reported as a wrong format.
			JSONObject jobj = ((JSONObject) obj );
			if ( jobj.has("meets") ) {
				String tempStr = jobj.getString("meets");
				int tempI = Integer.parseInt(tempStr);
				meets = tempI;
				
				// busyweeks is required once meets is present; if it is absent, the JSONException
				// branch throws.
				JSONArray arr = jobj.getJSONArray( "busyweeks" );
				int len = arr.length();
				fixtureWeeks = new ArrayList<Integer>( len );
				for ( int i=0; i<len; ++i ) {
					tempStr = arr.getString(i);
					tempI = Integer.parseInt(tempStr);
					fixtureWeeks.add( tempI );
				}
				isOperationSuccess = true;
				responce = null;
				description = null;
				
				
			} else if ( jobj.has("response") ) {
				responce = jobj.getString("response");
				description = jobj.getString("description");
				isOperationSuccess = false;
				fixtureWeeks = null;
				meets = 0;
			} else {
				throw new FiTWrongServerResponce( "AvailableHeadtoheadResponce.AvailableHeadtoheadResponce(): get wrong object format" );
			}
			
		} catch( JSONException e ) {
			throw new FiTWrongServerResponce( "AvailableHeadtoheadResponce.AvailableHeadtoheadResponce(): get wrong object format", e );
		} catch( ClassCastException e ) {
			throw new FiTWrongServerResponce( "AvailableHeadtoheadResponce.AvailableHeadtoheadResponce(): get wrong object format", e );
		} catch( NumberFormatException e ) {
			throw new FiTWrongServerResponce( "AvailableHeadtoheadResponce.AvailableHeadtoheadResponce(): get wrong object format", e );
		}
	}
}

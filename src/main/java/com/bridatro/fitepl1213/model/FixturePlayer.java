/*
 * Extends Player with two values from a fixture-specific player JSON object: the points for the
 * fixture and a start-or-sub selection. Malformed points, a missing selection or an unknown
 * selection value all become FiTWrongServerResponce.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

public class FixturePlayer extends Player {
    
    public enum Selection {START,SUB}

    public final int fixturePoints;

    public final Selection selection;
    
    FixturePlayer(JSONObject object) throws FiTWrongServerResponce {
	super(object);
	try {
	    
	    // A missing or JSON-null fixturepoints counts as 0; a present value must be integer text
	    // such as "7", or the NumberFormatException is rewrapped below.
	    if(!object.isNull("fixturepoints")){
		this.fixturePoints = Integer.parseInt(object.getString("fixturepoints"));

	    } else {
		this.fixturePoints = 0;
	    }

	    // Only exactly "start" or "sub" is accepted; any other text, even "Start", throws.
	    String selection_str = object.getString("selection");
	    if("start".equals(selection_str)) this.selection = Selection.START;
	    else if("sub".equals(selection_str)) this.selection = Selection.SUB;
	    else throw new FiTWrongServerResponce("FixturePlayer.FixturePlayer() wrong Player json "
		    + "object format : \"selection\" value wrong");
	} catch (JSONException e) {
	    throw new FiTWrongServerResponce("FixturePlayer.FixturePlayer() wrong Player json "
		    + "object format", e);
	} catch (NumberFormatException e) {
	    throw new FiTWrongServerResponce("FixturePlayer.FixturePlayer() wrong Player json "
		    + "object format", e);
	}
    }
}

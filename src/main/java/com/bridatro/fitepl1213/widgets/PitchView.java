/*
 * Draws a team lineup as a 400x400 view group: a background image picked by share mode, a pitch
 * image picked by index, and one shirt view per player placed in rows by position. displayPlayers
 * stores the list, sets both images, then adds the shirts. addPlayers counts defenders,
 * midfielders and forwards first, because each row's starting x and spacing depend on its count.
 * Within a row, shirts run left to right in list order. screenShot renders the whole group into a
 * bitmap and writes it as a PNG.
 */
package com.bridatro.fitepl1213.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.Share_ML_Activity.ShareMode;
import com.bridatro.fitepl1213.model.PlayerInTeam;
import com.bridatro.fitepl1213.model.PlayerPosition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class PitchView extends ViewGroup {

	private View field;
	private View background;
	Context context;
	/**
	 * Set by displayPlayers and read by every display method, so it must be assigned before
	 * addPlayers runs.
	 */
	private List<PlayerInTeam> players;
	/**
	 * Row counts, recomputed on each addPlayers call before any shirt is placed.
	 */
	private int numDefenders;
	private int numMidfielders;
	private int numForwards;
	
	/**
	 * Shirt positions are given as left, top, left+width, top+height, so each shirt spans 71 by 65
	 * from its x and y.
	 */
	final int kShirtWidth = 71;
	final int kShirtHeight = 65;
	final int kGkYPos = 87;
	/**
	 * x 165 is the centre slot that the 3, 4 and 5 wide rows are built around.
	 */
	final int kGkXPos = 165;
	final int kDefYPos =  145;
	final int kMidYPos =  210;
	final int kForYPos =  275;
	final int kSmallSeparator = 62;
	final int kMediumSeparator = 70;
	final int kLargeSeparator = 80;

	public PitchView(Context aContext) {
		super(aContext);
		context = aContext;
		// The group sets its own bounds, and the children use fixed bounds inside them, since
		// onLayout does nothing.
		layout(0,0,400,400);
		
		// Background (image), the other view is the pitch (maybe checked, vertical, horizontal...)
		background = new View(context);
		background.layout(0, 0, 400, 400);
		addView(background);
		
		// Field (pitch image)
		field = new View(context);
		// Pitch is inset 40 on the left and right and 55 on the top and bottom of the 400x400
		// area.
		field.layout(40, 55, 360, 345);
		addView(field);
	}

	public void displayPlayers(List<PlayerInTeam> aPlayers, int aPitchId, ShareMode mode) {
		// Shirts are added without removing earlier ones, so each call adds another set on top.
		players = aPlayers;
		
		// Change background image according to the selected option
		setBackground(mode);
		
		// Change pitch according to the selected option
		setPitch(aPitchId);
		
		// Add the players
		addPlayers();
	}
	
	// We save a screenshot and return the URI
	public Uri screenShot(boolean inCache) {
		
		File file;
		// The name is fixed, so each call overwrites the previous image in the chosen directory.
		if (inCache) {
			file = new File(context.getCacheDir(), "pitch1.png");
		} else {
			file = new File(Environment.getExternalStorageDirectory(), "pitch1.png");
	    }		
		
		Bitmap file_src = null;
		try {
			// The bitmap size is the view's current size, so the view must already have its
			// bounds.
			file_src = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(file_src);
		    this.draw(canvas);
		 
		    try {
		        FileOutputStream out = new FileOutputStream(file);
		        try {
		            file_src.compress(Bitmap.CompressFormat.PNG, 100, out);
		        } finally {
		            out.close();
		        }
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
		}
		catch (NullPointerException e) {
	        e.printStackTrace();
	    }
		
		// The Uri is returned even when the write above failed and the exception was only printed.
		return Uri.fromFile(file); 
	}
	
	// Change background according to the minileague share mode (created, joined, rate my iTeam)
	private void setBackground(ShareMode mode) {

		// Created and joined share one image. Any other mode leaves the background as it was.
		if ((mode == ShareMode.EShareMinileagueCreated) ||
			(mode == ShareMode.EShareMinileagueJoined))  {
			background.setBackgroundResource(R.drawable.fit_pitchview_screenshot_joinmyminileague);
		}
		else if (mode == ShareMode.EShareRateMyiTeam) {
			background.setBackgroundResource(R.drawable.fit_pitchview_screenshot_ratemyiteam);
		}
	}

	private void setPitch(int aIndex) {
		
		// An index outside 0 to 7 leaves the pitch image unchanged.
		switch(aIndex) {
		case 0:
			field.setBackgroundResource(R.drawable.pitchview_thepitch_horizontal);
			break;
		case 1:
			field.setBackgroundResource(R.drawable.pitchview_asphalt);
			break;
		case 2:
			field.setBackgroundResource(R.drawable.pitchview_beach);
			break;
		case 3:
			field.setBackgroundResource(R.drawable.pitchview_gym);
			break;
		case 4:
			field.setBackgroundResource(R.drawable.pitchview_thepitch_checked);
			break;
		case 5:
			field.setBackgroundResource(R.drawable.pitchview_thepitch_checkeddiagonal);
			break;
		case 6:
			field.setBackgroundResource(R.drawable.pitchview_thepitch_circular);
			break;
		case 7:
			field.setBackgroundResource(R.drawable.pitchview_thepitch_vertical);
			break;
		}
	}

	/**
	 * Left empty so that children keep the bounds set in the constructor or given to each shirt.
	 */
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3,	int arg4) {}
	
	private void addPlayers() {
		// Add the players and get number of defenders, midfielders and attackers
		numDefenders = 0;
		numMidfielders = 0;
		numForwards = 0;
		Iterator<PlayerInTeam> it = players.iterator();
		while (it.hasNext()) {
		    PlayerInTeam p= it.next();
		    PlayerPosition position = p.position;
		    // Goalkeepers and any other position are not counted. Only these three rows need a
		    // count.
		    if (position == PlayerPosition.DEF)
		    	numDefenders++;
		    else if (position == PlayerPosition.MID)
		    	numMidfielders++;
		    else if (position == PlayerPosition.FOR)
		    	numForwards++;
		}
				
		// These calls must follow the counting loop, because the row methods read the counts.
		displayGoalKeeper();
		displayDefenders();
		displayMidfielders();
		displayForwards();
	}
	
	private void displayGoalKeeper() {

		// Only the first GK is shown
		Iterator<PlayerInTeam> it = players.iterator();
		while (it.hasNext()) {
		    PlayerInTeam p= it.next();
		    if (p.position == PlayerPosition.GK) {
		    	PitchShirtView shirtView = new PitchShirtView(getContext(), kGkXPos, kGkYPos, kGkXPos + kShirtWidth, kGkYPos + kShirtHeight, p.position, p.captain, p.surname, p.weekPoints, p.teamAbbreviation);
		    	addView(shirtView);
		    	// The break limits the pitch to one goalkeeper shirt even if the list holds
		    	// several.
		    	break;
		    }
		}
	}
	
	private void displayDefenders() {
		
		// Get the X position for each defender (Y is the same)
		int offset = 1;
		// Five: x = 41, 103, 165, 227, 289, with the middle shirt under the goalkeeper. Any other
		// count starts at 1.
		int separator = kSmallSeparator;
		if (numDefenders == 5) {
			offset = 41;
		}
		else if (numDefenders == 4) {
			// Four at 70 apart: x = 60, 130, 200, 270, centred on 165.
			offset = 60;
			separator = kMediumSeparator;
		}
		else if (numDefenders == 3) {
			// Three at 70 apart: x = 95, 165, 235.
			offset = 95;
			separator = kMediumSeparator;
		} 

		int i = 0;
		Iterator<PlayerInTeam> it = players.iterator();
		while (it.hasNext()) {
		    PlayerInTeam p= it.next();
		    if (p.position == PlayerPosition.DEF) {
		    	PitchShirtView shirtView = new PitchShirtView(getContext(), offset+i*separator, kDefYPos, offset+i*separator+kShirtWidth, kDefYPos+kShirtHeight, p.position, p.captain, p.surname, p.weekPoints, p.teamAbbreviation);
		    	addView(shirtView);
		    	// i counts only defenders, so other players in the list don't leave gaps.
		    	i++; 
		    }
		}
	}

	private void displayMidfielders() {
		
		// Get the X position for each midfielder (Y is the same)
		int offset = 0;
		int separator = kMediumSeparator;
		if (numMidfielders == 3) {
			offset = 95;
		}
		else if (numMidfielders == 4) {
			offset = 60;
		}
		else if (numMidfielders == 5) {
			offset = 41;
			// Five at 62 apart: x = 41, 103, 165, 227, 289, the same slots as five defenders.
			separator = kSmallSeparator;
		}

		int i = 0;
		Iterator<PlayerInTeam> it = players.iterator();
		while (it.hasNext()) {
		    PlayerInTeam p= it.next();
		    if (p.position == PlayerPosition.MID) {
		    	PitchShirtView shirtView = new PitchShirtView(getContext(), offset+i*separator, kMidYPos, offset+i*separator+kShirtWidth, kMidYPos+kShirtHeight, p.position, p.captain, p.surname, p.weekPoints, p.teamAbbreviation);
		    	addView(shirtView);
		    	i++; 
		    }
		}
	}

	private void displayForwards() {
		
		// Get the X position for each forward (Y is the same)
		int offset = 0;
		// Forwards are spaced 80 apart. Counts other than 1, 2 or 3 start at x 0.
		int separator = kLargeSeparator;
		if (numForwards == 3) {
			// Three: x = 90, 170, 250.
			offset = 90;
		}
		else if (numForwards == 2) {
			// Two: x = 125 and 205, centred on 165.
			offset = 125;
		}
		else if (numForwards == 1) {
			// One forward sits at 165, the goalkeeper's x.
			offset = 165;
		}
		
		int i = 0;
		Iterator<PlayerInTeam> it = players.iterator();
		while (it.hasNext()) {
		    PlayerInTeam p= it.next();
		    if (p.position == PlayerPosition.FOR) {
		    	PitchShirtView shirtView = new PitchShirtView(getContext(), offset+i*separator, kForYPos, offset+i*separator+kShirtWidth, kForYPos+kShirtHeight, p.position, p.captain, p.surname, p.weekPoints, p.teamAbbreviation);
		    	addView(shirtView);
		    	i++; 
		    }
		}
	}
}

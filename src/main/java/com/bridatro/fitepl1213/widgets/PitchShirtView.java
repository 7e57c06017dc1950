/*
 * Builds one player's marker on the pitch view. It is a ViewGroup with fixed bounds holding a
 * shirt image, a coloured background for name and points, and two labels. The constructor places
 * each child once with absolute pixel coordinates. onLayout is empty, so the layout pass never
 * moves them. The blank shirt bitmap is set first. Then shirtImage is handed to ImageDownloader
 * together with a URL built from the team abbreviation, or from the goalkeeper tag for GK players.
 */
package com.bridatro.fitepl1213.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.ImageDownloader;
import com.bridatro.fitepl1213.model.PlayerPosition;

// view class for a player shirt on the pitch
public class PitchShirtView extends ViewGroup{
	
	private ImageView shirtImage;
	private ImageView nameBg;
	private TextView nameLabel;
	private TextView pointsLabel;
	/**
	 * For example, a teamAbbr of "ARS" gives .../iPhone/ARS.png.
	 */
	private static final String URL_PATTERN = "http://content.shirts-host.example/teamshirtimages/iPhone/%s.png"; // %s placed for team abbr
	private static final String GOALKEEPER_TAG = "goalkeeper";
	
	public PitchShirtView(Context context, int l, int t, int r, int b, PlayerPosition pos, int captain, String name, int points, String teamAbbr) { 
		
		super(context);
		
		// position and size are fixed
		this.layout(l, t, r, b);
		
		// player shirt background
		Bitmap image =
			    BitmapFactory.decodeResource(getResources(), R.drawable.pitchview_playershirt_blank);
		
		shirtImage = new ImageView(context);
		// Child coordinates are in pixels relative to this view. The shirt spans x 18–70 and y
		// 0–50, and the name background overlaps its lower part from y 19.
		shirtImage.layout(18, 0, 70, 50);
		shirtImage.setImageBitmap(image);
		addView(shirtImage);
		
		// name and points bg
		nameBg = new ImageView(context);
		nameBg.layout(0, 19, 71, 65);
		
		// The captain background wins over the position background. Only the value 1 counts as
		// captain. A position outside the four listed leaves nameBg with no background.
		if (captain == 1){ // captain is flagged as active
			nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_captain);
		}
		else if (pos == PlayerPosition.GK) {
			nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_goalkeeper);
		}
		else if (pos == PlayerPosition.DEF) {
			nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_defender);
		}
		else if (pos == PlayerPosition.MID) {
			nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_midfielder);
		}
		else if (pos == PlayerPosition.FOR) {
			nameBg.setBackgroundResource(R.drawable.pitchview_playernamepoints_forward);
		}
		addView(nameBg);

		// player name
		nameLabel = new TextView(context);
		nameLabel.layout(11, 39, 61, 53);
		// setTextSize(float) uses sp units, so this is 4sp.
		nameLabel.setTextSize(4);
		nameLabel.setTypeface(null, Typeface.BOLD);
		nameLabel.setText(name);
		// Limits the name to 8 ems on a single line so that long names stay inside the label's
		// 50px width.
		nameLabel.setMaxEms(8);
		nameLabel.setMaxLines(1);
		nameLabel.setTextColor(Color.WHITE);
		addView(nameLabel);
		
		// player points
		pointsLabel = new TextView(context);
		pointsLabel.layout(10, 24, 24, 38);
		pointsLabel.setTextSize(4);
		pointsLabel.setTypeface(null, Typeface.BOLD);
		// %d is formatted with the default locale.
		pointsLabel.setText(String.format("%d", points));
		pointsLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(pointsLabel);

		
		// download the shirt image
		ImageDownloader imageDownloader = new ImageDownloader();
		String url = String.format(URL_PATTERN, teamAbbr);
		// Goalkeepers get the shared goalkeeper shirt instead of their team's shirt.
		if (pos == PlayerPosition.GK) url = String.format(URL_PATTERN, GOALKEEPER_TAG);
		imageDownloader.download(url, shirtImage);
	}
	
	/**
	 * Left empty so the children keep the positions set in the constructor.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// do nothing
	}
	
}

/*
 * Renders head-to-head lobby challenges in a list, each row showing challenge name, manager name,
 * fixture week with both wagers, a team badge and an action button. Row views are inflated once,
 * and their child views are cached in a ViewHolder kept as the row's tag. The current user's team
 * is read from TeamManager only at construction. Utils uses that team and the challenge to decide
 * which action the button offers, and the challenge is then stored as the button's tag.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.H2HLobbyChallenge;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LobbyListAdapter extends ArrayAdapter<H2HLobbyChallenge>{

	private List<H2HLobbyChallenge> mObjects = new ArrayList<H2HLobbyChallenge>();
	private Activity mContext;
	private Team mCurrentTeam;
	
	public LobbyListAdapter(Activity context, List<H2HLobbyChallenge> objects) {
		super(context, R.layout.l_h2h_lobby, objects);
		this.mObjects = objects;
		this.mContext = context;
		// The team is captured once; if none exists yet, mCurrentTeam stays null and getView
		// leaves every action button unconfigured.
		if(TeamManager.getInstance().getCurrentUserTeam() != null)
		{
			this.mCurrentTeam = TeamManager.getInstance().getCurrentUserTeam();
		}
	} 
	
	@Override
	public H2HLobbyChallenge getItem(int position) {
		// Reads the list given to the constructor, the same one passed to the superclass.
		return mObjects.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		
		// Only a freshly inflated row gets a holder; a reused row already carries one from an
		// earlier call, which the cast below relies on.
		if (row == null) {
            
			row = mContext.getLayoutInflater().inflate(R.layout.h2h_lobby_row, null, true);
			ViewHolder holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.h2h_lobby_name);
            holder.manager = (TextView) row.findViewById(R.id.h2h_lobby_mngr_name);
            holder.badge = (ImageView) row.findViewById(R.id.h2h_lobby_badge);
            holder.gw_and_wager = (TextView) row.findViewById(R.id.h2h_lobby_gw_and_wager_display);
            holder.actionBtn = (ImageButton) row.findViewById(R.id.h2h_lobby_action_button);
            row.setTag(holder);
        }
		
		ViewHolder holder = (ViewHolder) row.getTag();
        H2HLobbyChallenge lobbyObj = getItem(position);
        holder.name.setText(lobbyObj.getName());
        holder.manager.setText(lobbyObj.getMngFirstName() + " " + lobbyObj.getMngLastName());
        Log.d("adapter", "manager:" + holder.manager.getText().toString());
        Log.d("adapter", "userid:" + lobbyObj.getMngUserId());
        // For example, fixture week 12, wager 5 and 20 credits yield "GW12 - ", then the fixed
        // character, then "5m + 20 F/c".
        holder.gw_and_wager.setText("GW" + lobbyObj.getH2HFixtureWeekId() + " - " + "\ufffd"
        								+ lobbyObj.getWager() + "m" + " + " + lobbyObj.getFitCreditsWager()
        								+ " F/c");
        
        // The badge id arrives as a string; a non-numeric value throws NumberFormatException here,
        // before the try below that handles missing badges.
        String badgeName = Utils.generateBadgeName(Integer.parseInt(lobbyObj.getBadgeId()), FiTConfig.Badge_Size.kSmall);
		
		// Badge drawables are looked up by name via reflection on R.drawable
		try {
			Class<R.drawable> res = R.drawable.class;
		    // A name with no matching R.drawable field throws here, and the catch clears the badge
		    // image.
		    Field field = res.getField(badgeName);
		    int drawableId = field.getInt(null);
		    Drawable badge_resource = mContext.getResources().getDrawable(drawableId);
		    
		    holder.badge.setImageDrawable(badge_resource);
		}
		catch (Exception e) {
			holder.badge.setImageDrawable(null);
		}
        
        if(mCurrentTeam != null)
        {
        	
	        int actBtnType = Utils.getH2HLobbyActionBtnType(lobbyObj, mCurrentTeam);
	        
	        // 256: challenge can be taken, 512: own challenge can be withdrawn
	        switch (actBtnType) {
			
				case 256: {
					
					holder.actionBtn.setBackgroundResource(R.drawable.h2h_lobby_button_takechallenge);
					holder.actionBtn.setVisibility(View.VISIBLE);
					
					break;
				}
				case 512:{
					
					holder.actionBtn.setBackgroundResource(R.drawable.floatingbutton_withdraw);
					holder.actionBtn.setVisibility(View.VISIBLE);
					
					break;
				}
				// Any other type reaches here; this matters for reused rows, which may still show
				// a button from a previous challenge.
				default:{
					
					// Resource id 0 removes the background; the button is hidden.
					holder.actionBtn.setBackgroundResource(0);
					holder.actionBtn.setVisibility(View.INVISIBLE);
					
					break;
				}
			}
	        
	        // Tagging the button with the challenge lets a click handler that reads the tag know
	        // which challenge this row holds.
	        holder.actionBtn.setTag(lobbyObj);
        
        }
        
		return row;
	}
	
    /**
     * Caches a row's child views so getView skips findViewById when a row is reused.
     */
    static class ViewHolder {
        public TextView name;
        public TextView manager;
        public ImageView badge;
        public TextView gw_and_wager;
        public String actionBtnType;
        public ImageButton actionBtn;
    }
}

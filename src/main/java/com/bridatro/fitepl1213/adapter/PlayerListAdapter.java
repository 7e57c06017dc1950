/*
 * Renders PlayerModel rows for two host activities and changes what a row shows by the class of
 * the context it was built with. Under PlayerListActivity it shows either form or points,
 * depending on the activity's currentSort, plus a status icon. Under CurrentTeamActivity it hides
 * the points label and shows either a status icon loaded with Picasso or a coloured circle. The
 * value label is coloured from the player's value change amount and direction, and rows are
 * recycled through a ViewHolderItem kept as the view's tag.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.CurrentTeamActivity;
import com.bridatro.fitepl1213.activity.PlayerListActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlayerListAdapter extends ArrayAdapter<PlayerModel> {
 
    private LayoutInflater inflater;
    private Context context;
    
    /**
     * An Activity is required because the inflater comes from getLayoutInflater; items backs the
     * ArrayAdapter, so getItem reads from it.
     */
    public PlayerListAdapter(Activity context, ArrayList<PlayerModel> items) {
    	super(context, R.layout.item_of_player_list, items);

        this.context =context;
        inflater = context.getLayoutInflater();
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolderItem holder;
    	
    	if(null == convertView){
	    		convertView = inflater.inflate(R.layout.item_of_player_list, parent, false);
		    	holder = new ViewHolderItem();
		    	
		    	holder.positionImg	=	(ImageView)convertView.findViewById(R.id.img_players_pos_iteam_summary);
		    	holder.statusImg	=	(ImageView)convertView.findViewById(R.id.img_players_pos_status_iteam_summary);
				holder.gwStatusImg	=	(ImageView)convertView.findViewById(R.id.img_players_pos_gwstatus_iteam_summary);
	            holder.playerNameLbl =	(TextView)convertView.findViewById(R.id.text_players_name_iteam_summary);
	            holder.clubLbl	=	(TextView)convertView.findViewById(R.id.text_players_club_iteam_summary);
	            holder.valueLbl	=	(TextView)convertView.findViewById(R.id.text_players_v_iteam_summary);
	            holder.pointsLbl	=	(TextView)convertView.findViewById(R.id.text_players_points_iteam_summary);
				holder.posLbl  =  (TextView) convertView.findViewById(R.id.txt_players_pos_iteam_summary);
	            convertView.setTag(holder);
    	}
    	else {
	        holder = (ViewHolderItem)convertView.getTag();
	    }
    	
        PlayerModel player = getItem(position);
        
		if (player != null) {
	    	holder.positionImg.setImageResource(getPositionImg(player.getPosition()));
	        holder.playerNameLbl.setText(player.getSurname());
	    	holder.clubLbl.setText(player.getTeamAbbr());

            final PlayerListActivity plaLA;
            // With any other context class, the points label and status views keep whatever the
            // inflated or recycled row already held.
            if (context instanceof PlayerListActivity) {
                //Points stringformat
                String pointsText = player.getPoints().isEmpty()? "0" : player.getPoints();
                String formText = player.getForm().isEmpty() ? "0" : player.getForm();
                plaLA = (PlayerListActivity) context;
                // Only a currentSort of form, ignoring case, shows form; every other sort shows
                // points.
                holder.pointsLbl.setText(plaLA.currentSort.equalsIgnoreCase("form") ? formText
                        : pointsText);
                holder.pointsLbl.setVisibility(View.VISIBLE);
				
				holder.statusImg.setImageResource(Utils.getImageForStatus(player.getStatus()));
            } else if (context instanceof CurrentTeamActivity) {
                holder.pointsLbl.setVisibility(View.GONE);
                updatePlayerStatus(player.getStatus(), holder.statusImg, holder.gwStatusImg);
            }
            holder.valueLbl.setText(player.getValue());

            holder.posLbl.setText(Utils.getPlayerPosTxt(context,player.getPosition(),Utils.PlayerPosImgSizes.eMediumPlayerPos));

            //Set colour on gain
            String amount = player.getValueChangeAmount();
            // An empty amount or the literal text null skips parsing and uses the default colour;
            // any other non-numeric text makes Float.parseFloat throw NumberFormatException.
            if(!amount.equalsIgnoreCase("") && !amount.equalsIgnoreCase("null")) {
                float changeStr = Float.parseFloat(player.getValueChangeAmount());
                // For example, amount 0.5 with direction d gives red, 0.5 with u gives green, and
                // 0.05 gives the default colour because it is below 0.1.
                holder.valueLbl.setTextColor(getValueColour(changeStr,player.getValueChangeDirection()) );
            } else {
                holder.valueLbl.setTextColor(context.getResources().getColor(R.color.BtnTextDarkBg));
            }
		}
        return convertView;
    }

	/**
	 * Prefers an icon: if getImageForStatus returns anything but -1, Picasso loads it into
	 * statusImg and the circle is hidden; otherwise a status colour, if any, fills an oval with a
	 * 2-pixel outline. INVISIBLE rather than GONE keeps the row's layout fixed either way.
	 */
	private void updatePlayerStatus(String status, ImageView statusImg, ImageView gwStatusImg) {
		final int playerImg = Utils.getImageForStatus(status);
		if (playerImg != -1) {
			Picasso.get()
					.load(playerImg)
					.into(statusImg);
			statusImg.setVisibility(View.VISIBLE);
			gwStatusImg.setVisibility(View.INVISIBLE);
		} else {
			final int playerGwStatuscolor = Utils.getColourForStatus(status);
			if (playerGwStatuscolor != -1) {
				gwStatusImg.setBackgroundResource(R.drawable.circle);
				GradientDrawable drawable =  new GradientDrawable();
				drawable.setColor(context.getResources().getColor(playerGwStatuscolor));
				drawable.setShape(GradientDrawable.OVAL);
				drawable.setStroke(2, context.getResources().getColor(R.color.BtnTextLightBg));
				gwStatusImg.setBackground(drawable);
			}
			statusImg.setVisibility(View.INVISIBLE);
			gwStatusImg.setVisibility(playerGwStatuscolor != -1 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Any text that is not gk, def or mid, ignoring case, falls through to the forward icon; a
	 * null position throws NullPointerException.
	 */
	private int getPositionImg(String posText) {
    	if (posText.equalsIgnoreCase("gk"))
    	{
    		return R.drawable.playerpostype_gk;
    	}
    	else if (posText.equalsIgnoreCase("def"))
    	{
    		return R.drawable.playerpostype_def;
    	}
    	else if (posText.equalsIgnoreCase("mid"))
    	{
    		return R.drawable.playerpostype_mid;
    	}
    	else
    	{
    		return R.drawable.playerpostype_for;
    	}
    }

    /**
     * Only changes of at least 0.1 are coloured: d gives red, u gives green, and any other
     * direction gives the default colour.
     */
    private int getValueColour(float value,String direction) {
        if (value >= 0.1)
        {
            if(direction.equalsIgnoreCase("d"))
            {
                return context.getResources().getColor(R.color.red);
            }
            else if(direction.equalsIgnoreCase("u"))
            {
                return context.getResources().getColor(R.color.greenText);
            }

			else
			{
				return context.getResources().getColor(R.color.BtnTextDarkBg);
			}
        }
		return context.getResources().getColor(R.color.BtnTextDarkBg);
    }
    
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	private static class ViewHolderItem {
		ImageView	positionImg;		// Player position
        ImageView   statusImg;           // Player status
		/**
		 * Coloured circle shown in CurrentTeamActivity when a status has a colour but no icon.
		 */
		ImageView   gwStatusImg;
        TextView	playerNameLbl;		// Player name
		TextView	clubLbl;			// Club abbrev
		TextView	valueLbl;			// Player value
        TextView    pointsLbl;          // Points value
		TextView	posLbl;			// Player position
	}
}

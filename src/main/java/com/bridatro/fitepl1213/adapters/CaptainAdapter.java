/*
 * Lists a team's players for choosing a captain, with one row highlighted. The selection starts at
 * the first player whose captain flag is 1, or -1 when there is none. setSelectedPosition moves
 * the selection and redraws the list.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.PlayerInTeam;
import com.bridatro.fitepl1213.model.PlayerPosition;
import com.bridatro.fitepl1213.model.PlayerStatus;

import java.util.List;

public class CaptainAdapter extends ArrayAdapter<PlayerInTeam>{

	private Activity context;
	private List<PlayerInTeam> list;
	/**
	 * Index of the highlighted row; -1 highlights nothing.
	 */
	private int selectedPos = -1;

	public CaptainAdapter(Activity context, List<PlayerInTeam> list)
	{
		super(context, R.layout.item_of_captain_iteam_list, list);
		this.context = context;
		this.list = list;
		
		int i = 0;
		for (PlayerInTeam player : list) {
			// Only the first player with captain 1 is selected; any later ones are ignored.
			if (1 == player.captain) {
				selectedPos = i;
				break;
			}
			i++;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// With a null root the row gets no layout parameters from the parent, and the attach
			// flag has no effect.
			rowView = inflater.inflate(R.layout.item_of_captain_iteam_list, null, true);
		
		}

		PlayerInTeam data = list.get(position);
		// Both branches set a background, so a recycled row never keeps an old highlight.
		if (selectedPos == position) {
			rowView.setBackgroundResource(R.drawable.cell_pt_captain_on);
		} else {
			rowView.setBackgroundResource(R.drawable.cell_pt_captain_off);
		}


		TextView player_name = (TextView) rowView.findViewById(R.id.text_captain_name_iteam_player);
		ImageView captainPos = (ImageView) rowView.findViewById(R.id.image_captain);
		ImageView captainStatus = (ImageView) rowView.findViewById(R.id.image_captain_status);

		PlayerPosition pos = data.position;
		switch (pos) {
			case GK:
				captainPos.setImageResource(R.drawable.playerpostype_gk);
				break;
				
			case DEF:
				captainPos.setImageResource(R.drawable.playerpostype_def);
				break;
				
			case MID:
				captainPos.setImageResource(R.drawable.playerpostype_mid);
				break;
				
			case FOR:
				captainPos.setImageResource(R.drawable.playerpostype_for);
				break;

			default:
				break;
		}

		PlayerStatus status = data.status;
		switch (status) {
			case SUSPENDED:
				captainStatus.setImageResource(R.drawable.playerstatus_suspended);
				break;
			case INJURED:
				captainStatus.setImageResource(R.drawable.playerstatus_injured);
				break;
			case DOUBT:
				captainStatus.setImageResource(R.drawable.playerstatus_doubt);
				break;
            case MOVED:
                captainStatus.setImageResource(R.drawable.playerstatus_expremierleague);
                break;
			// Any other status clears the icon, so a recycled row does not show the previous
			// player's status.
			default:
				captainStatus.setImageDrawable(null);
				break;
		}

		player_name.setText(list.get(position).surname);

		return rowView;
	}
	public void setSelectedPosition(int pos)
	{
		selectedPos = pos;
		// Invalidating makes the list rebind its rows, so both the old and the new selection
		// change background.
		notifyDataSetInvalidated();
	}
	public int getSelectedPosition()
	{
		return selectedPos;
	}
}

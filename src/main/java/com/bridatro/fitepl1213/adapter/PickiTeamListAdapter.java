/*
 * Binds a list of PlayerModel rows into a sticky-header list hosted by the PickiTeam activity,
 * with one header row that holds the sort label and the position filter buttons. Each row shows
 * name, club, points, position icon and text, a status icon, and a price label whose selection and
 * colour come from FiTGameEngine's purchase state for that player. Taps on a row's name or price
 * are not handled here: the row position is stored as the view's tag and handed to PickiTeam's
 * playerNamePressed or buySellPressed. The header reads the sort title from the activity's
 * preferences and highlights whichever filter button's tag matches the activity's currentPosition.
 */
package com.bridatro.fitepl1213.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.PickiTeam;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.model.PlayerModel;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PickiTeamListAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private LayoutInflater inflater;
	private ArrayList<PlayerModel> players;
    /**
     * Same object as context, typed as PickiTeam for preferences, currentPosition, the engine
     * lookup and the click callbacks; inside getView and getHeaderView the ViewGroup parameter
     * named parent hides this field, so parent there is the list view.
     */
    private PickiTeam parent;
    private Context context;

	public PickiTeamListAdapter(Context c, ArrayList<PlayerModel> playersList) {
 		inflater = LayoutInflater.from(c);
 		players = playersList;
        // Throws ClassCastException unless the adapter is created with a PickiTeam activity.
        parent = (PickiTeam) c;
        context = c;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		PlayerRowHolder holder;

		// A holder is built only when a row is first inflated and stored as the view's tag, so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {

			// cache view fields into the holder
			holder = new PlayerRowHolder();
			convertView = inflater.inflate(R.layout.item_of_pick_iteam_list,
					parent, false);

			holder.playerName = (TextView) convertView
					.findViewById(R.id.text_pick_iteam_player);
			holder.club = (TextView) convertView
					.findViewById(R.id.text_pick_iteam_club);
			holder.positionImg = (ImageView) convertView
					.findViewById(R.id.img_pick_iteam_pos);
			holder.statusImg = (ImageView) convertView
					.findViewById(R.id.img_pick_iteam_pos_status);
			holder.buySellBtn = (TextView) convertView
					.findViewById(R.id.text_pick_iteam_price);
			holder.points = (TextView) convertView
					.findViewById(R.id.text_pick_iteam_points);
            holder.positionTxt = (TextView) convertView
                    .findViewById(R.id.txt_pick_iteam_pos);
			convertView.setTag(holder);
		} else {
			holder = (PlayerRowHolder) convertView.getTag();
		}

		PlayerModel player = players.get(position);

		// A null list entry skips all binding, so the returned view is left as it was.
		if (player != null && holder != null) {
			// The position is set again on every bind so a recycled row reports its current
			// position; the listener reads the tag from the clicked view instead of capturing
			// position.
			holder.playerName.setTag(position);
			holder.playerName
					.setOnClickListener(new TextView.OnClickListener() {
						@Override
						public void onClick(View v) {
							playerNamePressedInter(v);
						}
					});
			holder.playerName.setText(player.getSurname());
			holder.club.setText(player.getTeamAbbr());
			holder.points.setText(player.getPoints());
			holder.positionImg.setImageResource(getPositionImg(player
					.getPosition()));
            holder.positionTxt.setText(Utils.getPlayerPosTxt(context, player.getPosition(),Utils.PlayerPosImgSizes.eSmallPlayerPos));
			holder.statusImg
					.setImageResource(getStatusImg(player.getStatus()));
			// For a value of 6.5 this shows £6.5m, with one decimal place; the default locale
			// picks the decimal separator, so some locales show £6,5m.
			holder.buySellBtn.setText(String.format(Locale.getDefault(),"\u00a3%.1fm", Float.valueOf(player.getValue())));
			// The label is selected and green only when the engine returns ESellPlayer; every
			// other state gives an unselected, dark gray label.
			holder.buySellBtn.setSelected(getPlayerState(player) ==  FiTGameEngine.PurchaseState.ESellPlayer);
			// parent here is the ViewGroup parameter, whose resources are used for the colour
			// lookup.
			holder.buySellBtn
					.setTextColor(parent
							.getResources()
							.getColor(
									getPlayerState(player) ==  FiTGameEngine.PurchaseState.ESellPlayer ? R.color.greenText
											: R.color.dark_gray));
			// Read back by buySellPressedInter as an Integer.
			holder.buySellBtn.setTag(position);
			holder.buySellBtn
					.setOnClickListener(new TextView.OnClickListener() {
						@Override
						public void onClick(View v) {
							buySellPressedInter(v);
						}
					});
		}

		return convertView;

	}

	/**
	 * getHeaderId returns 0 for every row, so this one header sits above the whole list.
	 */
	@Override
	public View getHeaderView(int position, View convertView,
			ViewGroup parent) {
		final HeaderViewHolder holder;
		if (convertView == null) {

			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.l_pickiteam_header_row,
					parent, false);

			holder.pitchBtn = (Button) convertView
					.findViewById(R.id.btn_pitch_toggle);
			holder.sortBtn = (Button) convertView
					.findViewById(R.id.btn_pickiteam_sort);
			holder.sortTitle = (TextView) convertView
					.findViewById(R.id.text_pickiteam_sortLbl);
			holder.allBtn = (Button) convertView
					.findViewById(R.id.btn_player_list_all);
			holder.gkBtn = (Button) convertView
					.findViewById(R.id.btn_player_list_gk);
			holder.defBtn = (Button) convertView
					.findViewById(R.id.btn_player_list_def);
			holder.midBtn = (Button) convertView
					.findViewById(R.id.btn_player_list_mid);
			holder.forBtn = (Button) convertView
					.findViewById(R.id.btn_player_list_for);

			convertView.setTag(holder);

		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// The sort label is re-read from preferences on every header bind, so a change saved under
		// sortValue shows the next time the header is redrawn.
		holder.sortTitle.setText(getSortTitle());

		// isPositionSelected casts each button's tag to String, so every filter button needs a
		// String tag; a null tag throws NullPointerException.
		holder.allBtn.setSelected(isPositionSelected(holder.allBtn));
		holder.allBtn
				.setTextAppearance(
						context,
						isPositionSelected(holder.allBtn) ? R.style.switchOn
								: R.style.switchOffPressed);
		holder.gkBtn.setSelected(isPositionSelected(holder.gkBtn));
		holder.gkBtn
				.setTextAppearance(
						context,
						isPositionSelected(holder.gkBtn) ? R.style.switchOn
								: R.style.switchOffPressed);
		holder.defBtn.setSelected(isPositionSelected(holder.defBtn));
		holder.defBtn
				.setTextAppearance(
						context,
						isPositionSelected(holder.defBtn) ? R.style.switchOn
								: R.style.switchOffPressed);
		holder.midBtn.setSelected(isPositionSelected(holder.midBtn));
		holder.midBtn
				.setTextAppearance(
						context,
						isPositionSelected(holder.midBtn) ? R.style.switchOn
								: R.style.switchOffPressed);
		holder.forBtn.setSelected(isPositionSelected(holder.forBtn));
		holder.forBtn
				.setTextAppearance(
						context,
						isPositionSelected(holder.forBtn) ? R.style.switchOn
								: R.style.switchOffPressed);

		return convertView;

	}

	/**
	 * A single header id puts all rows in one group.
	 */
	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public Object getItem(int position) {
		return players.get(position);
	}

	class PlayerRowHolder {
		TextView playerName;
		TextView club;
		TextView points;
		ImageView positionImg;
		TextView positionTxt;
		ImageView statusImg;
		TextView buySellBtn;
	}

	class HeaderViewHolder {
		Button pitchBtn;
		Button sortBtn;
		TextView sortTitle;
		Button allBtn;
		Button gkBtn;
		Button defBtn;
		Button midBtn;
		Button forBtn;
	}

	/**
	 * Matches GK, DEF, MID and FOR ignoring case; any other text returns 0, leaving the ImageView
	 * without an image, and a null position throws NullPointerException.
	 */
	private int getPositionImg(String posString) {
		if (posString.equalsIgnoreCase("GK")) {
			return R.drawable.playerpostype_g;
		} else if (posString.equalsIgnoreCase("DEF")) {
			return R.drawable.playerpostype_d;
		} else if (posString.equalsIgnoreCase("MID")) {
			return R.drawable.playerpostype_m;
		} else if (posString.equalsIgnoreCase("FOR")) {
			return R.drawable.playerpostype_f;
		}
		return 0;
	}

	/**
	 * getPreferences(0) opens the activity's own private preferences; if sortValue was never
	 * saved, the alphabetical string resource is shown.
	 */
	private String getSortTitle() {
		String sortString;
		SharedPreferences prefs = parent.getPreferences(0);
		sortString = prefs.getString("sortValue",
				context.getString(R.string.alphabetical));

		return sortString;
	}

	private boolean isPositionSelected(Button btn) {
		// A null currentPosition makes equalsIgnoreCase return false, so no button is selected.
		return ((String) btn.getTag()).equalsIgnoreCase(parent.currentPosition);
	}

	private void buySellPressedInter(View v) {
		parent.buySellPressed((Integer) v.getTag());
	}

	private FiTGameEngine.PurchaseState getPlayerState(PlayerModel player) {
		return FiTGameEngine.getInstance(parent).purchaseStateForPlayer(player);
	}

	private void playerNamePressedInter(View v) {
		parent.playerNamePressed((Integer) v.getTag());
	}

	/**
	 * Status codes i, s, d and m map to the injured, suspended, doubt and ex-Premier League icons
	 * ignoring case; any other code returns 0 and clears the image.
	 */
	private int getStatusImg(String postext) {
		if (postext.equalsIgnoreCase("i")) {
			return R.drawable.playerstatus_injured;
		} else if (postext.equalsIgnoreCase("s")) {
			return R.drawable.playerstatus_suspended;
		} else if (postext.equalsIgnoreCase("d")) {
			return R.drawable.playerstatus_doubt;
		} else if (postext.equalsIgnoreCase("m")) {
			return R.drawable.playerstatus_expremierleague;
		}
		return 0;
	}
}

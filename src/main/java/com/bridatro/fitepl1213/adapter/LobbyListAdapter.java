/*
 * Binds each head-to-head lobby challenge to a row showing the challenge name, the manager's full
 * name, the gameweek and wager, a small badge image and an action button. The constructor reads
 * the current user's team once from TeamManager. getView passes each item and that team to
 * Utils.getH2HLobbyActionBtnType, and the value it returns decides how the button looks. The
 * challenge is stored as the button's tag, so the row's challenge can be recovered from the button
 * itself. Rows are reused through a ViewHolder kept in each row's tag.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.H2HLobbyChallenge;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter to show all lobby items
 */
public class LobbyListAdapter extends ArrayAdapter<H2HLobbyChallenge> {
	/**
	 * Holds the list reference passed to the constructor, which is also given to ArrayAdapter, so
	 * getItem and the adapter's count read the same list.
	 */
	private List<H2HLobbyChallenge> mObjects = new ArrayList<H2HLobbyChallenge>();
	private Activity mContext;
    /**
     * Read once at construction and stays null if there was no current team then; while it is
     * null, getView does not touch the action button at all.
     */
    private Team mCurrentTeam;

	static class ViewHolder {
		public TextView name;
		public TextView manager;
		public ImageView badge;
		public TextView gw_and_wager;
		public Button actionBtn;
		public String actionBtnType;
	}

	public LobbyListAdapter(Activity context, List<H2HLobbyChallenge> objects) {

		// The layout given to the superclass only feeds ArrayAdapter's default row building; the
		// rows here come from h2h_lobby_row, which getView inflates itself.
		super(context, R.layout.l_h2h_lobby, objects);

		mObjects = objects;
		mContext = context;

		// get current team for team details
        if (TeamManager.getInstance().getCurrentUserTeam() != null)
        {
            mCurrentTeam = TeamManager.getInstance().getCurrentUserTeam();
        }
	}

	@Override
	public H2HLobbyChallenge getItem(int position) {
		// Reads straight from mObjects, so a position outside the list throws
		// IndexOutOfBoundsException.
		return mObjects.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflation and the findViewById lookups run only when no recycled row is offered; the
		// holder saved in the tag lets later binds skip the lookups.
		if (row == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.h2h_lobby_row, null, true);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) row.findViewById(R.id.h2h_lobby_name);
			viewHolder.manager = (TextView) row.findViewById(R.id.h2h_lobby_mngr_name);
			viewHolder.badge = (ImageView) row.findViewById(R.id.h2h_lobby_badge);
			viewHolder.gw_and_wager = (TextView) row.findViewById(R.id.h2h_lobby_gw_and_wager_display);
			viewHolder.actionBtn = (Button) row.findViewById(R.id.h2h_lobby_action_button);

			row.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) row.getTag();

		// update row views
		final H2HLobbyChallenge item = getItem(position);
		holder.name.setText(item.getName());
		holder.manager.setText(item.getMngFirstName() + " " + item.getMngLastName());
        Log.d("adapter", "manager:" + holder.manager.getText().toString());
        Log.d("adapter", "userid:" + item.getMngUserId());
		// Joins the gw string, the fixture week id, a pound sign and the wager; for example, week
		// 12 with wager 5 gives the gw text followed by "12 - £5m".
		holder.gw_and_wager.setText(mContext.getString(R.string.gw) + item.getH2HFixtureWeekId() + " - \u00a3" + item.getWager() + "m");

        // The badge id string is parsed as an int and turned into a drawable resource name for the
        // small badge size.
        String badgeValue = Utils.generateBadgeName(Integer.parseInt(item.getBadgeId()), FiTConfig.Badge_Size.kSmall);
        try {

            // Looks up the R.drawable field named by badgeValue; if that or the drawable lookup
            // fails, the badge image is cleared.
            int id       =  R.drawable.class.getField(badgeValue).getInt(null);
            Drawable badgeImage = mContext.getResources().getDrawable(id);
            holder.badge.setImageDrawable(badgeImage);
        }
        catch(Exception e) {
            // Clear any badge left from a recycled row
            holder.badge.setImageDrawable(null);
        }

        // set lobby challenge action button (take / withdraw)
        if (mCurrentTeam != null)
        {
            int actionBtnType = Utils.getH2HLobbyActionBtnType(item, mCurrentTeam);
            // 256 shows a green take button, 512 shows a red withdraw button, and any other value
            // hides the button with INVISIBLE, which keeps its space in the row layout.
            switch(actionBtnType) {
                case 256:
                    holder.actionBtn.setBackgroundResource(R.drawable.floating_btn_green);
                    holder.actionBtn.setTextColor(mContext.getResources().getColor(R.color.BtnTextDarkBg));
                    holder.actionBtn.setText(mContext.getString(R.string.takeChallengeTitle));
                    holder.actionBtn.setVisibility(View.VISIBLE);
                    break;

                case 512:
                    holder.actionBtn.setBackgroundResource(R.drawable.floating_btn_red);
                    holder.actionBtn.setTextColor(mContext.getResources().getColor(R.color.BtnTextDarkBg));
                    holder.actionBtn.setText(mContext.getString(R.string.withdrawTitle));
                    holder.actionBtn.setVisibility(View.VISIBLE);
                    break;

                default:
                    // hide button
                    holder.actionBtn.setVisibility(View.INVISIBLE);
                    break;
            }
            // set object on tag
            holder.actionBtn.setTag(item);
        }

		return row;
	}
}

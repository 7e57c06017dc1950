/*
 * Shows a squad-picking list of players that always has at least 11 rows, filling rows past the
 * end of the player list with an "add player" placeholder. The backing list is sorted in place
 * with SortPeakITeamPlayerList when the adapter is built and again on every notifyDataSetChanged,
 * so rows follow that order after any change the caller reports. Each row's child views are cached
 * in a ViewHolderItem, and position and status enums map to drawables, with 0 meaning no image.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.Player;
import com.bridatro.fitepl1213.model.PlayerPosition;
import com.bridatro.fitepl1213.model.PlayerStatus;
import com.bridatro.fitepl1213.sort.SortPeakITeamPlayerList;

import java.util.Collections;
import java.util.List;

public class PickITeamAdapter extends ArrayAdapter<Player>
{
    private List<Player> list;
    private Activity     context;

    public PickITeamAdapter(Activity context, List<Player> list)
    {
        // The same list object is handed to ArrayAdapter, so sorting it in place below also
        // reorders what getItem returns.
        super(context, R.layout.item_of_pick_iteam_list, list);
        this.context = context;
        this.list = list;
        Collections.sort(list, new SortPeakITeamPlayerList());
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Re-sorts before the base call so the redraw it triggers sees the new order.
        Collections.sort(list, new SortPeakITeamPlayerList());
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Pads to eleven rows: with 3 players getCount is 11 and positions 3 to 10 are
        // placeholders; with 14 players it is 14.
        return (list.size() < 11) ? 11 : list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolderItem viewHolder;
        if (convertView == null)
        {
            convertView = context.getLayoutInflater().inflate(R.layout.item_of_pick_iteam_list, null, true);
            viewHolder = new ViewHolderItem();
            viewHolder.playerName = (TextView) convertView.findViewById(R.id.text_pick_iteam_player);
            viewHolder.club = (TextView) convertView.findViewById(R.id.text_pick_iteam_club);
            viewHolder.price = (TextView) convertView.findViewById(R.id.text_pick_iteam_price);
            viewHolder.positionImg = (ImageView) convertView.findViewById(R.id.img_pick_iteam_pos);
            viewHolder.statusImg = (ImageView) convertView.findViewById(R.id.img_pick_iteam_pos_status);
            convertView.setTag(viewHolder);
        }
        else
        {
            // Clears a recycled row so a placeholder row does not keep the previous player's name,
            // club, price or images.
            viewHolder = (ViewHolderItem) convertView.getTag();
            viewHolder.playerName.setText("");
            viewHolder.club.setText("");
            viewHolder.price.setText("");
            viewHolder.positionImg.setImageResource(0);
            viewHolder.statusImg.setImageResource(0);
        }

        // getItem is only called for real players; padded positions lie beyond the list and would
        // be out of range.
        if (list.size() > position)
        {
            Player p = getItem(position);
            if (p != null)
            {
                viewHolder.playerName.setText(p.surname);
                viewHolder.club.setText(p.teamAbbreviation);
                // Float.toString gives e.g. "5.5" for 5.5 and "6.0" for 6.
                viewHolder.price.setText(Float.toString(p.value));
                viewHolder.positionImg.setImageResource(getPositionImg(p.position));
                viewHolder.statusImg.setImageResource(getStatusImg(p.status));
            }
        }
        else
        {
            viewHolder.playerName.setText(R.string.pick_iteam_player_item_add_player);
        }

        return convertView;
    }

    /**
     * Returns 0 for any position outside the four cases, which makes setImageResource show no
     * image.
     */
    private int getPositionImg(PlayerPosition pos)
    {
        int id = 0;
        switch (pos)
        {
        case GK:
            id = R.drawable.playerpostype_gk;
            break;
        case DEF:
            id = R.drawable.playerpostype_def;
            break;
        case MID:
            id = R.drawable.playerpostype_mid;
            break;
        case FOR:
            id = R.drawable.playerpostype_for;
            break;
        default:
            // Do nothing...
            break;
        }
        return id;
    }

    /**
     * Only injured, suspended, doubtful and moved players get an icon; every other status returns
     * 0 and the row shows none.
     */
    private int getStatusImg(PlayerStatus status)
    {
        int id = 0;
        switch (status)
        {
        case INJURED:
            id = R.drawable.playerstatus_injured;
            break;
        case SUSPENDED:
            id = R.drawable.playerstatus_suspended;
            break;
        case DOUBT:
            id = R.drawable.playerstatus_doubt;
            break;
        case MOVED:
            id = R.drawable.playerstatus_expremierleague;
            break;
        default:
            // Do nothing...
            break;
        }
        return id;
    }

    static class ViewHolderItem
    {
        TextView  playerName;
        ImageView positionImg;
        ImageView statusImg;
        TextView  price;
        TextView  club;
    }

}

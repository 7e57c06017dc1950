/*
 * Binds PlayerModel entries to player list rows showing position and status icons, surname, club,
 * value and points, all taken from the model's string fields. Child views are cached in a
 * ViewHolderItem on first inflation. A recycled row is not reset, because every view is
 * overwritten whenever the item is non-null. Helper methods map the position and status codes to
 * drawables and pick the value text colour from the size and direction of the latest value change.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.PlayerModel;

import java.util.ArrayList;

public class PlayerListAdapter extends ArrayAdapter<PlayerModel>
{
    Context                      c;

    private static final String  TAG = PlayerListAdapter.class.getCanonicalName();

    LayoutInflater               li;

    static class ViewHolderItem
    {
        ImageView positionImg;
        ImageView statusImg;
        TextView  playerNameLbl;
        TextView  clubLbl;
        TextView  valueLbl;
        TextView  pointsLbl;
    }

    public PlayerListAdapter(Activity context, ArrayList<PlayerModel> aPlayerModels)
    {
        super(context, R.layout.item_of_player_list, aPlayerModels);
        c = context;
        li = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolderItem viewHolder;
        if (convertView == null)
        {
            // Inflates against parent without attaching, so the list view adds the row itself with
            // the parent's layout params.
            convertView = li.inflate(R.layout.item_of_player_list, parent, false);

            viewHolder = new ViewHolderItem();

            viewHolder.positionImg = (ImageView) convertView.findViewById(R.id.img_players_pos_iteam_summary);
            viewHolder.statusImg = (ImageView) convertView.findViewById(R.id.img_players_pos_status_iteam_summary);
            viewHolder.playerNameLbl = (TextView) convertView.findViewById(R.id.text_players_name_iteam_summary);
            viewHolder.clubLbl = (TextView) convertView.findViewById(R.id.text_players_club_iteam_summary);
            viewHolder.valueLbl = (TextView) convertView.findViewById(R.id.text_players_v_iteam_summary);
            viewHolder.pointsLbl = (TextView) convertView.findViewById(R.id.text_players_points_iteam_summary);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolderItem) convertView.getTag();
        }

        PlayerModel p = getItem(position);
        if (p != null)
        {
            viewHolder.positionImg.setImageResource(getPositionImg(p.getPosition()));
            viewHolder.statusImg.setImageResource(getStatusImg(p.getStatus()));
            viewHolder.playerNameLbl.setText(p.getSurname());
            viewHolder.clubLbl.setText(p.getTeamAbbr());
            viewHolder.valueLbl.setText(p.getValue());
            // getValueChangeAmount must parse as a float, otherwise parseFloat throws
            // NumberFormatException.
            viewHolder.valueLbl.setTextColor(getValueColour(
                    Float.parseFloat(p.getValueChangeAmount()), p.getValueChangeDirection()));
            // An empty points string is shown as "0".
            viewHolder.pointsLbl.setText(p.getPoints().equalsIgnoreCase("") ? "0" : p.getPoints());
        }

        return convertView;
    }

    /**
     * Codes match case-insensitively; anything other than gk, def or mid, including unknown codes,
     * gets the forward icon.
     */
    private int getPositionImg(String pos)
    {
        return pos.equalsIgnoreCase("gk") ? R.drawable.playerpostype_gk : pos
                .equalsIgnoreCase("def") ? R.drawable.playerpostype_def : pos
                .equalsIgnoreCase("mid") ? R.drawable.playerpostype_mid : R.drawable.playerpostype_for;
    }

    /**
     * Codes i, s, d and m, in any case, map to the injured, suspended, doubt and expremierleague
     * icons; other codes give 0, which clears the image.
     */
    private int getStatusImg(String status)
    {

        return status.equalsIgnoreCase("i") ? R.drawable.playerstatus_injured : status
                .equalsIgnoreCase("s") ? R.drawable.playerstatus_suspended : status
                .equalsIgnoreCase("d") ? R.drawable.playerstatus_doubt : status
                .equalsIgnoreCase("m") ? R.drawable.playerstatus_expremierleague : 0;
    }

    /**
     * Colours by direction only when the change is at least 0.1: 0.3 with "d" is red, 0.3 with "U"
     * is green, and 0.05 with either is white. A float 0.1 widens to a double slightly above 0.1,
     * so a change of exactly 0.1 passes the test.
     */
    private int getValueColour(float change, String direction)
    {
        if (change >= 0.1)
        {
            return direction.equalsIgnoreCase("d") ? c.getResources().getColor(R.color.red) : direction
                    .equalsIgnoreCase("u") ? c.getResources().getColor(R.color.green_text) : c.getResources()
                    .getColor(R.color.whiteText);
        }
        else
        {
            return c.getResources().getColor(R.color.whiteText);
        }
    }
}

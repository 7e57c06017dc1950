/*
 * Fills each transfer row with the player's surname, team abbreviation, value, a position icon and
 * a coloured buy or sell label, all taken from the PlayerTransfer at that position. Rows are
 * reused when the list passes back a view, but the child views are looked up with findViewById on
 * every call because no holder is cached.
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
import com.bridatro.fitepl1213.model.PlayerPosition;
import com.bridatro.fitepl1213.model.PlayerTransfer;

import java.util.List;

public class TransfersAdapter extends ArrayAdapter<PlayerTransfer> {

    private Activity context;
    private List<PlayerTransfer> list;

    public TransfersAdapter(Activity context, List<PlayerTransfer> list) {
        super(context, R.layout.item_of_transfers_players, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled view is reused as is, so every field below must be set on each call to
        // overwrite the previous row's content.
        View rowView = view;

        if(rowView == null)
        {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView= inflater.inflate(R.layout.item_of_transfers_players, null, true);
        }

        TextView playerSellBuy = (TextView)rowView.findViewById(R.id.text_transfers_player_sell_buy);
        // A true isSell flag gives the label "Buy" in opaque green (ARGB 0xFF00FF00); false gives
        // "Sell" in opaque red.
        if (list.get(position).isSell) {
            playerSellBuy.setText("Buy");
            playerSellBuy.setTextColor(0xFF00FF00);
        } else {
            playerSellBuy.setText("Sell");
            playerSellBuy.setTextColor(0xFFFF0000);
        }

        ImageView playerPos = (ImageView)rowView.findViewById(R.id.img_transfers_player_pos);
        PlayerPosition pos = list.get(position).player.position;
        // Each of the four PlayerPosition cases maps to its own drawable; a value outside these
        // cases sets no image.
        switch (pos) {
            case GK:
                playerPos.setImageResource(R.drawable.playerpostype_gk);
                break;
            case DEF:
                playerPos.setImageResource(R.drawable.playerpostype_def);
                break;
            case MID:
                playerPos.setImageResource(R.drawable.playerpostype_mid);
                break;
            case FOR:
                playerPos.setImageResource(R.drawable.playerpostype_for);
                break;
        }

        TextView playerName = (TextView)rowView.findViewById(R.id.text_transfers_player_name);
        playerName.setText(list.get(position).player.surname);

        TextView playerClub = (TextView)rowView.findViewById(R.id.text_transfers_player_club);
        playerClub.setText(list.get(position).player.teamAbbreviation);

        TextView playerPoints = (TextView)rowView.findViewById(R.id.text_transfers_player_points);
        // The points column shows the player's value field, converted with String.valueOf.
        playerPoints.setText(String.valueOf(list.get(position).player.value));

        return rowView;
    }
}

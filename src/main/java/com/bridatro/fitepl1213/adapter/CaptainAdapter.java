/*
 * Builds rows for a captain-choice list that mixes section headers with player rows. Every call
 * inflates a new row from the header or the player layout, and the passed-in row is never reused.
 * A player row is highlighted when its id matches captainPlayerId on the hosting CaptainActivity,
 * so the context must be that activity.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.CaptainActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.BaseHeaderModel;
import com.bridatro.fitepl1213.model.BaseListModel;
import com.bridatro.fitepl1213.model.PlayerModel;

import java.util.ArrayList;

public class CaptainAdapter extends ArrayAdapter<BaseListModel> {
    /**
     * The context is used for resources and is cast to CaptainActivity to read the current captain
     * id.
     */
    Context context;
    LayoutInflater inflater;
    public CaptainAdapter(Activity context, ArrayList<BaseListModel> items) {
        super(context, R.layout.item_of_captain_iteam_list, items);
        this.context = context;
        this.inflater = context.getLayoutInflater();
    }


    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        // Header items are cast to BaseHeaderModel and all others to PlayerModel.
        BaseListModel item = getItem(position);
    //Section header
        if (item.isHeader()) {
            rowView = inflater.inflate(R.layout.item_of_headerlist, parent, false);
            SubtitleItem subtitleItem = new SubtitleItem();
            // The subtitle view id is taken from a different R class than the rest of this file.
            subtitleItem.headerTitle = (TextView) rowView.findViewById(com.mopub.mobileads.base.R.id.subtitle);
            subtitleItem.headerTitle.setText(((BaseHeaderModel)item).getHeader());

            // The holder is stored on the row, but it is never read back because rows are always
            // newly inflated.
            rowView.setTag(subtitleItem);
        }else{

                rowView = inflater.inflate(R.layout.item_of_captain_iteam_list, parent, false);
                CaptainItem holder = new CaptainItem();
                holder.playerName = (TextView) rowView.findViewById(R.id.text_captain_name_iteam_player);
                holder.posTxt = (TextView) rowView.findViewById(R.id.captainPosTxt);
                holder.captainPos = (ImageView) rowView.findViewById(R.id.image_captain);
                holder.captainStatus = (ImageView) rowView.findViewById(R.id.image_captain_status);
                rowView.setTag(holder);

                // The captain id is compared ignoring case. The matching row gets
                // cell_pt_captain_on and all others get cell_pt_captain_off.
                PlayerModel player = (PlayerModel) item;
                //set the default background
                rowView.setBackgroundResource(((CaptainActivity) context).captainPlayerId.equalsIgnoreCase(player.getPlayerId()) ? R.drawable.cell_pt_captain_on : R.drawable.cell_pt_captain_off);

                holder.playerName.setText(player.getSurname());

                holder.posTxt.setText(Utils.getPlayerPosTxt(context,player.getPosition(), Utils.PlayerPosImgSizes.eMediumPlayerPos));
                //Position flag
                holder.captainPos.setImageResource(Utils.getPositionImg(player.getPosition()));
                //Status
                int status = Utils.getImageForStatus(player.getStatus());
                // A status of -1 means no status image, so the layout's default is kept on the
                // fresh row.
                if (status != -1) {
                    holder.captainStatus.setImageResource(status);
                }
        }



        return rowView;
    }

    /**
     * Holds the player row's views once they are looked up.
     */
    static class CaptainItem {
        TextView playerName, posTxt;
        ImageView captainPos,captainStatus;
    }

    static class SubtitleItem {
        TextView headerTitle;
    }
}

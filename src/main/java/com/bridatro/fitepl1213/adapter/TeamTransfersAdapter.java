/*
 * Lists a team's past player transfers, one row each showing the position icon and text, whether
 * the player was bought or sold, name, club, cost and points. getView recycles rows through a
 * ViewHolderItem stored in each view's tag, and three private helpers turn the model's position
 * and transfer-type strings into drawable, label and colour values.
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
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.TeamTransferModel;

import java.util.ArrayList;

public class TeamTransfersAdapter extends ArrayAdapter<TeamTransferModel> {

    /**
     * Activity context kept for the string, colour and position-text lookups in the helpers.
     */
    Context c;
    LayoutInflater li;

    public TeamTransfersAdapter(Activity context, ArrayList<TeamTransferModel> transfers) {
        super(context, R.layout.item_of_transfers_list_iteam_summary, transfers);
        c = context;
        li = context.getLayoutInflater();
    }

    /**
     * All seven views are overwritten for each non-null item, which keeps a recycled row from
     * showing a previous transfer's data.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolderItem;

        if (convertView == null) {

            convertView = li.inflate(R.layout.item_of_transfers_list_iteam_summary, parent, false);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.positionImg = (ImageView) convertView.findViewById(R.id.img_iteam_transfers);
            viewHolderItem.transferTypeLbl = (TextView) convertView.findViewById(R.id.text_iteam_transfers_tran);
            viewHolderItem.posLbl = (TextView) convertView.findViewById(R.id.pos_txt_iteam_transfers);
            viewHolderItem.playerNameLbl = (TextView) convertView.findViewById(R.id.text_transfers_name);
            viewHolderItem.clubLbl = (TextView) convertView.findViewById(R.id.text_transfers_club);
            viewHolderItem.valueLbl = (TextView) convertView.findViewById(R.id.text_transfers_value);
            viewHolderItem.pointsLbl = (TextView) convertView.findViewById(R.id.text_transfers_points);

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        TeamTransferModel scoreItem = getItem(position);

        if (scoreItem != null) {

            viewHolderItem.positionImg.setImageResource(getPlayerPosImg(scoreItem.getPosition()));

            // Label and colour come from the same type string, so a bought row always gets the
            // green text colour and a sold row the red one.
            viewHolderItem.transferTypeLbl.setText(getTransferTypeLbl(scoreItem.getTransfertype()));
            viewHolderItem.transferTypeLbl.setTextColor(getTransferTypeColor(scoreItem.getTransfertype()));
            viewHolderItem.posLbl.setText(Utils.getPlayerPosTxt(c, scoreItem.getPosition(), Utils.PlayerPosImgSizes.eSmallPlayerPos));
            viewHolderItem.playerNameLbl.setText(scoreItem.getSurname());
            viewHolderItem.clubLbl.setText(scoreItem.getTeamabbr());
            viewHolderItem.valueLbl.setText(scoreItem.getCost());
            viewHolderItem.pointsLbl.setText(scoreItem.getPoints());
        }

        return convertView;
    }

    static class ViewHolderItem {
        ImageView positionImg;
        TextView transferTypeLbl;
        TextView posLbl;
        TextView playerNameLbl;
        TextView clubLbl;
        TextView valueLbl;
        TextView pointsLbl;
    }

    /**
     * Only "in", in any case, counts as bought; every other value, "out" included, shows as sold.
     * A null type throws NullPointerException.
     */
    private String getTransferTypeLbl(String transferType) {
        if (transferType.equalsIgnoreCase("in")) {
            return c.getString(R.string.bought);
        } else {
            return c.getString(R.string.sold);
        }
    }

    private int getTransferTypeColor(String transferType) {
        if (transferType.equalsIgnoreCase("in")) {
            return c.getResources().getColor(R.color.greenText);
        } else {
            return c.getResources().getColor(R.color.red);
        }
    }

    /**
     * Matches position codes ignoring case: "gk", "DEF" and "Mid" each get their own image, and
     * any other string, such as "FWD" or an empty one, falls through to the forward image.
     */
    private int getPlayerPosImg(String playerPosStr) {
        if (playerPosStr.equalsIgnoreCase("GK")) {
            return R.drawable.playerpostype_g;
        } else if (playerPosStr.equalsIgnoreCase("DEF")) {
            return R.drawable.playerpostype_d;
        } else if (playerPosStr.equalsIgnoreCase("MID")) {
            return R.drawable.playerpostype_m;
        } else {
            return R.drawable.playerpostype_f;
        }
    }
}

/*
 * Builds each row of the scheduled-transfers list from BaseTransferModel items, choosing one of
 * three layouts per item: an open transfer slot with now and schedule buttons, a single message
 * row saying no transfers remain, or a filled transfer showing the outgoing and incoming player.
 * Every clickable view is tagged with its list position and forwards its click to the owning
 * ScheduledTransfersActivity, which can read that tag to know which row was pressed. Rows are
 * inflated fresh on each call rather than recycled, so no visibility or text set for one row can
 * carry over into another.
 */
package com.bridatro.fitepl1213.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.ScheduledTransfersActivity;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.model.BaseTransferModel;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TransferModel;

import java.util.ArrayList;
import java.util.Locale;

public class ScheduledTransfersAdapter extends ArrayAdapter<BaseTransferModel> {
    /**
     * Inflater taken from the context's system service in the constructor; getView uses it for all
     * three row layouts.
     */
    LayoutInflater li;
    /**
     * Activity that receives every button callback; the adapter keeps no transfer state of its own
     * and leaves all changes to it.
     */
    private ScheduledTransfersActivity sta;

    /**
     * Groups the views of a filled transfer row; a new one is made per call and used only while
     * binding that row.
     */
    private static class EnabledTransferItem {
        TextView numberLbl;
        TextView timeLbl;

        RelativeLayout buyBtn;
        RelativeLayout sellBtn;
        Button cancelBtn;

        LinearLayout outPopulated;
        ImageView outPositionImg;
        TextView outPlayerNameLbl;
        TextView outClubLbl;
        TextView outValueLbl;
        TextView outPositionLbl;

        LinearLayout inPopulated;
        ImageView inPositionImg;
        TextView inPlayerNameLbl;
        TextView inClubLbl;
        TextView inValueLbl;
        TextView inPositionLbl;

    }

    /**
     * Groups the views of an open transfer slot, filled the same way as EnabledTransferItem.
     */
    private static class EmptyTransferItem {
        TextView numberLbl;

        Button nowBtn;
        Button scheduleBtn;
    }

    /**
     * textViewResourceId is passed straight to ArrayAdapter; rows never use it because getView
     * inflates its own layouts.
     */
    public ScheduledTransfersAdapter(Context context, int textViewResourceId, ArrayList<BaseTransferModel> items, ScheduledTransfersActivity sta) {
        super(context, textViewResourceId, items);
        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.sta = sta;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        BaseTransferModel item = getItem(position);

        if (item != null) {
            if (item.emptyTransfer()) {
                itemView = li.inflate(R.layout.l_emptyscheduledtransfer_row, parent, false);

                EmptyTransferItem pi = new EmptyTransferItem();
                pi.numberLbl = (TextView) itemView.findViewById(R.id.transferNumberLbl);
                pi.nowBtn = (Button) itemView.findViewById(R.id.transfersNowBtn);
                pi.scheduleBtn = (Button) itemView.findViewById(R.id.transfersScheduledBtn);
                // Position tags let the activity's handlers map a pressed button back to this row.
                pi.nowBtn.setTag(position);
                pi.scheduleBtn.setTag(position);

                // Slot numbers continue on from the engine's used-transfer count: with 2 used,
                // position 0 shows 3 and position 1 shows 4.
                int actualTransferNumber = FiTGameEngine.getInstance(getContext()).getUsedTransfers() + position + 1;
                pi.numberLbl.setText(String.format(Locale.getDefault(),"%d", actualTransferNumber));

                pi.nowBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sta.nowTransferPressed(v);
                    }
                });
                pi.scheduleBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sta.scheduleTransferPressed(v);
                    }
                });

            } else if (item.isEmptyList()) {
                View emptyListView = li.inflate(R.layout.l_empty_list_row, parent, false);
                TextView emptyMsg = (TextView) emptyListView.findViewById(R.id.emptyMsg);
                emptyMsg.setText(getContext().getString(R.string.noremainingtransfersforthisgameweek));
                // Returned at once, so this row gets no tags or listeners.
                return emptyListView;
            } else {
                itemView = li.inflate(R.layout.l_scheduledtransfer_row, parent, false);
                EnabledTransferItem pi = new EnabledTransferItem();
                pi.numberLbl = (TextView) itemView.findViewById(R.id.transferNumberLbl);
                pi.timeLbl = (TextView) itemView.findViewById(R.id.transferTimeLbl);
                pi.buyBtn = (RelativeLayout) itemView.findViewById(R.id.transferRowPlayerInLayout);
                pi.sellBtn = (RelativeLayout) itemView.findViewById(R.id.transferRowPlayerOutLayout);
                pi.cancelBtn = (Button) itemView.findViewById(R.id.transferCancelBtn);

                pi.outPopulated = (LinearLayout) itemView.findViewById(R.id.transferRowPlayerOutPopulatedLayout);
                pi.outPositionImg = (ImageView) itemView.findViewById(R.id.outPosImg);
                pi.outPlayerNameLbl = (TextView) itemView.findViewById(R.id.outPlayerName);
                pi.outClubLbl = (TextView) itemView.findViewById(R.id.transfersOutClub);
                pi.outValueLbl = (TextView) itemView.findViewById(R.id.transfersOutValue);
                pi.outPositionLbl = (TextView) itemView.findViewById(R.id.outPosTxt);

                pi.inPopulated = (LinearLayout) itemView.findViewById(R.id.transferRowPlayerInPopulatedLayout);
                pi.inPositionImg = (ImageView) itemView.findViewById(R.id.inPosImg);
                pi.inPlayerNameLbl = (TextView) itemView.findViewById(R.id.inPlayerName);
                pi.inClubLbl = (TextView) itemView.findViewById(R.id.transfersInClub);
                pi.inValueLbl = (TextView) itemView.findViewById(R.id.transfersInValue);
                pi.inPositionLbl = (TextView) itemView.findViewById(R.id.inPosTxt);

                // Both the filled panels and the empty buy and sell panels carry the position,
                // since either can start a buy or a sell.
                pi.outPopulated.setTag(position);
                pi.inPopulated.setTag(position);
                pi.buyBtn.setTag(position);
                pi.sellBtn.setTag(position);
                pi.cancelBtn.setTag(position);

                int actualTransferNumber = FiTGameEngine.getInstance(getContext()).getUsedTransfers() + position + 1;
                pi.numberLbl.setText(String.format(Locale.getDefault(),"%d", actualTransferNumber));

                // The cast assumes any item that is neither an open slot nor the empty-list marker
                // is a TransferModel; any other subclass would throw ClassCastException here.
                TransferModel playerTransfer = (TransferModel) getItem(position);
                if (playerTransfer != null) {
                    // A time equal to the engine's default time, ignoring case, is shown as the
                    // localized "now" in capitals; any other value shows the transfer's date
                    // instead.
                    if (playerTransfer.getTime().equalsIgnoreCase(FiTGameEngine.kDefaultTime)) {
                        pi.timeLbl.setText(getContext().getString(R.string.now).toUpperCase());
                    } else {
                        pi.timeLbl.setText(playerTransfer.getDate());
                    }

                    PlayerModel pm = playerTransfer.getOut();
                    if (pm != null) {
                        // INVISIBLE rather than GONE keeps the empty sell panel's space, so the
                        // row keeps the same shape whether or not a player is set; the out details
                        // are filled only when a player exists.
                        pi.sellBtn.setVisibility(View.INVISIBLE);
                        pi.outPositionImg.setImageResource(Utils.getPositionImg(pm.getPosition()));
                        pi.outPlayerNameLbl.setText(pm.getSurname());
                        pi.outClubLbl.setText(pm.getTeamAbbr());
                        pi.outValueLbl.setText(pm.getValue());
                        pi.outPositionLbl.setText(Utils.getPlayerPosTxt(getContext(), pm.getPosition(), Utils.PlayerPosImgSizes.eMediumPlayerPos));
                    }

                    // Same handling for the incoming player, hiding the buy panel instead.
                    pm = playerTransfer.getIn();
                    if (pm != null) {
                        pi.buyBtn.setVisibility(View.INVISIBLE);
                        pi.inPositionImg.setImageResource(Utils.getPositionImg(pm.getPosition()));
                        pi.inPlayerNameLbl.setText(pm.getSurname());
                        pi.inClubLbl.setText(pm.getTeamAbbr());
                        pi.inValueLbl.setText(pm.getValue());
                        pi.inPositionLbl.setText(Utils.getPlayerPosTxt(getContext(), pm.getPosition(), Utils.PlayerPosImgSizes.eMediumPlayerPos));
                    }
                }

                pi.buyBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sta.buyPlayerPressed(v);
                    }
                });
                pi.sellBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sta.sellPlayerPressed(v);
                    }
                });
                pi.cancelBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sta.cancelTransferPressed(v);
                    }
                });

                // Tapping a filled out or in panel calls the same handler as the empty sell or buy
                // panel, so the activity sees a tap on a chosen player just like a tap on the
                // empty slot.
                pi.outPopulated.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sta.sellPlayerPressed(v);
                    }
                });
                pi.inPopulated.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sta.buyPlayerPressed(v);
                    }
                });
            }
        }

        return itemView;
    }
}

/*
 * Lists a manager's trophies, one row each with a trophy image, the season, the team name, the
 * competition and the result. getView recycles rows through a ViewHolderItem kept in the view tag
 * and asks getTrophyImgForType for a drawable from the trophy's type and appType, which Picasso
 * then loads into the image view.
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

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.ManagerData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TrophyListAdapter extends ArrayAdapter<ManagerData.Trophie> {

    /**
     * Activity context kept from the constructor alongside its inflater.
     */
    Context c;
    LayoutInflater li;

    public TrophyListAdapter(Activity context, List<ManagerData.Trophie> trophies) {
        super(context, R.layout.l_trophylistitem, trophies);
        c = context;
        li = context.getLayoutInflater();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolderItem viewHolderItem;

        if (convertView == null) {

            // Inflated only when there is no view to reuse; later binds take the holder back from
            // the tag.
            convertView = li.inflate(R.layout.l_trophylistitem, parent, false);

            viewHolderItem = new ViewHolderItem();
            viewHolderItem.imgTrophy = (ImageView) convertView.findViewById(R.id.imgTrophy);
            viewHolderItem.txtTrophyApp = (TextView) convertView.findViewById(R.id.txtApp);
            viewHolderItem.txtTrophyTeam = (TextView) convertView.findViewById(R.id.txtTeam);
            viewHolderItem.txtTrophyComp = (TextView) convertView.findViewById(R.id.txtComp);
            viewHolderItem.txtTrophyPosition = (TextView) convertView.findViewById(R.id.txtPos);

            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }

        ManagerData.Trophie trophie = getItem(position);

        if (trophie != null) {

            Picasso.get()
                    .load(getTrophyImgForType(trophie.type,trophie.appType))
                    .into(viewHolderItem.imgTrophy);

            // The view held as txtTrophyApp shows the trophy's season.
            viewHolderItem.txtTrophyApp.setText(trophie.season);
            viewHolderItem.txtTrophyTeam.setText(trophie.teamName);
            viewHolderItem.txtTrophyComp.setText(trophie.competition);
            viewHolderItem.txtTrophyPosition.setText(trophie.result);
        }

        return convertView;
    }

    static class ViewHolderItem {
        ImageView imgTrophy;
        TextView txtTrophyApp;
        TextView txtTrophyTeam;
        TextView txtTrophyComp;
        TextView txtTrophyPosition;
    }

    /**
     * Maps a trophy type and a numeric string to a drawable. "mini_wk" and "mini_mon" pick one of
     * eight images by the number, so ("mini_mon", "3") gives mini_mon_large_3, while "quiz" and
     * "fc" ignore the number. Type names match ignoring case; a null type throws
     * NullPointerException.
     */
    private int getTrophyImgForType(String name, String size) {

        if (name.equalsIgnoreCase("mini_wk")) {

            // Integer.valueOf requires size to be a decimal integer string for these two types;
            // anything else, null included, throws NumberFormatException.
            switch (Integer.valueOf(size)) {
                case 1:
                    return R.drawable.mini_wk_large_1;
                case 2:
                    return R.drawable.mini_wk_large_2;
                case 3:
                    return R.drawable.mini_wk_large_3;
                case 4:
                    return R.drawable.mini_wk_large_4;
                case 5:
                    return R.drawable.mini_wk_large_5;
                case 6:
                    return R.drawable.mini_wk_large_6;
                case 7:
                    return R.drawable.mini_wk_large_7;
                case 8:
                    return R.drawable.mini_wk_large_8;
            }

        } else if (name.equalsIgnoreCase("mini_mon")) {
            switch (Integer.valueOf(size)) {
                case 1:
                    return R.drawable.mini_mon_large_1;
                case 2:
                    return R.drawable.mini_mon_large_2;
                case 3:
                    return R.drawable.mini_mon_large_3;
                case 4:
                    return R.drawable.mini_mon_large_4;
                case 5:
                    return R.drawable.mini_mon_large_5;
                case 6:
                    return R.drawable.mini_mon_large_6;
                case 7:
                    return R.drawable.mini_mon_large_7;
                case 8:
                    return R.drawable.mini_mon_large_8;
            }
        } else if (name.equalsIgnoreCase("quiz")) {
            return R.drawable.quiz_large;
        } else if (name.equalsIgnoreCase("fc")) {
            return R.drawable.fc_large;
        }

        // Reached for an unknown type or a number outside 1 to 8 under mini_wk or mini_mon, such
        // as ("mini_wk", "9"); the caller then gets -1 rather than a drawable id.
        return  -1;
    }

}

/*
 * Builds rows for choosing a competition. A row whose image is an http URL shows only a banner
 * loaded by Picasso. Other rows show the standard layout with a colour slice, trophy, description,
 * season label, prizes and a "coming soon" marker. Both layouts live in one recycled row, so every
 * bind sets both visibilities to keep a reused row from showing the wrong mode.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.AppModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class CreateITeamAdapter extends ArrayAdapter<AppModel> {
	private Context context;
	private LayoutInflater inflater;


	public CreateITeamAdapter(Activity context, ArrayList<AppModel> appList) {
		super(context, R.layout.item_of_choose_app,  appList);
		this.context = context;
		this.inflater = context.getLayoutInflater();
	}


	@Override
	public View getView(int position, View rowView, ViewGroup parent) {

		ViewHolderItem holder;
		if (rowView == null) {
			rowView = this.inflater.inflate(R.layout.item_of_choose_app, parent, false);
			holder = new ViewHolderItem();
			holder.slice = (ImageView) rowView.findViewById(R.id.image_competition_slice);
			holder.trophy = (ImageView) rowView.findViewById(R.id.image_competition_trophy);
			holder.comingsoon = (LinearLayout) rowView.findViewById(R.id.img_choose_coming_soon);
			holder.compname = (TextView) rowView.findViewById(R.id.text_competition_name);
			holder.season = (TextView) rowView.findViewById(R.id.text_choose_season);
			holder.prizes = (TextView) rowView.findViewById(R.id.text_choose_prizes);
			holder.banner = (ImageView) rowView.findViewById(R.id.choose_app_banner_image);
			holder.standardLayout = (LinearLayout) rowView.findViewById(R.id.choose_app_standard);
			holder.bannerLayout = (LinearLayout) rowView.findViewById(R.id.choose_app_banner);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolderItem) rowView.getTag();
		}

		AppModel app = getItem(position);
		if  (app != null) {

			// apptype must be numeric or parseInt throws.
			int appType = Integer.parseInt(app.getApptype());
			// Only a non-empty image starting with "http" selects banner mode.
			if (app.getImage().length() > 0 && app.getImage().startsWith("http")){
				holder.standardLayout.setVisibility(View.GONE);
				holder.bannerLayout.setVisibility(View.VISIBLE);
				// The coming-soon marker is hidden in banner mode, even for status "p".
				holder.comingsoon.setVisibility(View.GONE);
				Picasso.get().load(app.getImage()).into(holder.banner);
			}else {
				holder.bannerLayout.setVisibility(View.GONE);
				holder.standardLayout.setVisibility(View.VISIBLE);
				//Coloured slice
				holder.slice.setImageResource(Utils.colourForAppType(Integer.parseInt(app.getApptype())));
				//Trophy image
				holder.trophy.setBackgroundResource(Utils.trophyForAppType(Integer.parseInt(app.getApptype())));
				//Description
				holder.compname.setText(app.getDescription());
				//Competition season
				holder.season.setText(getSeasonName(app.getName(), appType));

				// The same colourForAppType value is used as the slice image and as the season
				// text colour.
				holder.season.setTextColor(context.getResources().getColor(Utils.colourForAppType(Integer.parseInt(app.getApptype()))));
				//Prizes
				holder.prizes.setText(app.getPrizes());
				//Coming Soon?
				holder.comingsoon.setVisibility(app.getStatus().equalsIgnoreCase("p") ? View.VISIBLE : View.GONE);
			}
		}
		return rowView;
	}


	/**
	 * Takes the last space-separated word of the name and appends the season string for types 1,
	 * 2, 5, 6 and 8. For example, "Fantasy Cup Winter" with type 3 gives "Winter " with a trailing
	 * space. An empty name splits into one empty part, so the result still starts with a space.
	 */
	private String getSeasonName(String name,int appType) {
		String[] parts = name.split(" ");
		String seasonName =  parts.length > 0 ? parts[parts.length - 1] : "";
		String seasonTitle = appType == 1 || appType == 2 || appType == 5 || appType== 6 || appType == 8 ? context.getString(R.string.season) : "";
		seasonName = String.format(Locale.getDefault(), "%s %s", seasonName,seasonTitle);
		return seasonName;
	}

	static class ViewHolderItem {
		ImageView slice, trophy,banner;
		TextView compname,season,prizes;
		LinearLayout comingsoon,standardLayout,bannerLayout;
	}
}

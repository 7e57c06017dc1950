/*
 * Fills each row of a mini-league standings list with a team's rank, name, manager, points and
 * badge. getView reuses rows through a ViewHolderItem kept in the row's tag.
 * getPointsForCurrentStandings picks which points total to show from the hosting
 * MiniLeagueActivity's sortValue, so the points column follows whatever sort that activity has
 * set.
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
import com.bridatro.fitepl1213.activity.MiniLeagueActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.MiniLeaguesTeams;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class MiniLeagueStandingsAdapter extends ArrayAdapter<MiniLeaguesTeams> {
	private Context c;
	private LayoutInflater li;
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored as
	 * the row view's tag.
	 */
	private static class ViewHolderItem{
		TextView position,teamName,managerName,teamPoints;
		ImageView teamBadge;
	}
	public MiniLeagueStandingsAdapter(Activity activity,List<MiniLeaguesTeams> list) {
		super(activity,R.layout.item_of_mini_league_league,list);
		this.c=activity;
		this.li= activity.getLayoutInflater();
	}
	@Override
	public View getView(int position,View cView,ViewGroup parent) {
		ViewHolderItem vh;
		
		// A null cView means there is no row to reuse, so a new one is inflated without being
		// attached to parent; otherwise the holder saved in its tag is reused.
		if(cView==null){
			cView= li.inflate(R.layout.item_of_mini_league_league,parent,false);
			vh=new ViewHolderItem();
			vh.position=(TextView) cView.findViewById(R.id.text_mini_leagues_team_pos);
			vh.teamName=(TextView) cView.findViewById(R.id.text_mini_leagues_team_name);
			vh.managerName=(TextView) cView.findViewById(R.id.text_mini_leagues_team_mgr);
			vh.teamPoints=(TextView) cView.findViewById(R.id.text_mini_leagues_team_ponts);
			vh.teamBadge=(ImageView) cView.findViewById(R.id.img_mini_leagues_team);
			cView.setTag(vh);
		}else{
			vh=(ViewHolderItem) cView.getTag();
		}
		try{
			MiniLeaguesTeams fitEl=getItem(position);
					if(fitEl!=null){
						// Rank is the list index plus one, so the item at index 0 shows 1; the
						// list must already be in standing order.
						vh.position.setText(String.valueOf(position+1));
						vh.teamName.setText(fitEl.teamName);
						vh.managerName.setText(String.format(Locale.getDefault(),c.getString(R.string.mgrNameFormat),fitEl.managerFirstName,fitEl.managerLastName));
						vh.teamPoints.setText(getPointsForCurrentStandings(fitEl));
						
						// Locale.ENGLISH keeps the digits ASCII whatever the device locale. For
						// example, bageId 7 gives teambadge_7_30px, which Utils.getResId turns
						// into the resource id that Picasso loads.
						String resName=String.format(Locale.ENGLISH,"teambadge_%d_30px",fitEl.bageId);
						Picasso.get().load(Utils.getResId(resName)).into(vh.teamBadge);
					}
					
		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		return cView;
	}

	private String getPointsForCurrentStandings(MiniLeaguesTeams fitEl) {
		
		if(fitEl==null){
			return "";
		}

		// The context must be a MiniLeagueActivity. sortValue is matched ignoring case: month
		// selects the monthly total, week selects the weekly total, and any other value falls back
		// to overall points.
		String sortValue=((MiniLeagueActivity)c).sortValue;
		if(sortValue.equalsIgnoreCase("month")){
			return String.format(Locale.getDefault(),"%d",fitEl.pointsThisMonth);
		}else if(sortValue.equalsIgnoreCase("week")){
			return String.format(Locale.getDefault(),"%d",fitEl.pointsThisWeek);
		}else{
			return String.format(Locale.getDefault(),"%d",fitEl.points);
		}

		
		
	}

}

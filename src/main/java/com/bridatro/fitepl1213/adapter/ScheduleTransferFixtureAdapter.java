/*
 * Renders a mixed list of BaseFixtureModel rows as three kinds of row: a kick-off header showing a
 * date string, a placeholder row with a fixed no-remaining-times message, and a fixture row with
 * home and away team names and a select button. The select button carries the fixture id as its
 * tag and forwards clicks to FixtureSelectorActivity.fixtureSelected, which receives the clicked
 * view. convertView is never reused: every call inflates a fresh view, so a recycled view of one
 * layout is never bound as another.
 */
package com.bridatro.fitepl1213.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.FixtureSelectorActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.BaseFixtureModel;
import com.bridatro.fitepl1213.model.FixtureHeaderModel;
import com.bridatro.fitepl1213.model.ScheduledFixtureModel;

import java.util.ArrayList;

public class ScheduleTransferFixtureAdapter extends ArrayAdapter<BaseFixtureModel>{ 
	
	/**
	 * The same list that is passed to the ArrayAdapter superclass.
	 */
	ArrayList<BaseFixtureModel> fixtures;
	Context context;
	LayoutInflater inflater;
	
	/**
	 * Receives selection clicks; it is kept apart from context, so the adapter can be built with
	 * any context.
	 */
	FixtureSelectorActivity fsa;
	
   /**
    * textViewResourceId goes only to the superclass; getView inflates its own layouts and ignores
    * it.
    */
   public ScheduleTransferFixtureAdapter(Context context, int textViewResourceId,
           ArrayList<BaseFixtureModel> objects, FixtureSelectorActivity fsa) {
           super(context, textViewResourceId, objects);
           this.context = context;
           inflater = (LayoutInflater) context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           
           this.fixtures = objects;
           
           this.fsa = fsa;
   }
   
   private static class ScheduleFixtureHeaderItem {
       TextView koLbl;
   }
   
   private static class ScheduleFixtureItem {
       TextView homeTeamLbl;
       TextView awayTeamLbl;
       ImageButton selectFixtureBtn;
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       ScheduleFixtureHeaderItem sfhi;
       ScheduleFixtureItem sfi;
       
       BaseFixtureModel fixtureRow = this.getItem(position);
       // Checks run in order: header, then empty placeholder, and anything else is cast to
       // ScheduledFixtureModel, so any other subclass throws ClassCastException.
       if(fixtureRow.isFixtureHeader()) {
	       // Inflated fresh each time with no holder stored as a tag, so the holder objects live
	       // only for this call.
	       View rowView = inflater.inflate(R.layout.l_scheduled_fixture_header, parent, false);
	       sfhi = new ScheduleFixtureHeaderItem();
	       
	       sfhi.koLbl = (TextView) rowView.findViewById(R.id.fixtureSelectTime);
	       
	       FixtureHeaderModel fhm = (FixtureHeaderModel)fixtureRow;
	       if(null != fhm) {
	    	   sfhi.koLbl.setText(fhm.getDateString());
	       }
	       
	       return rowView;
       } 
       else if(fixtureRow.isEmptyHeader()) {
    	   View rowView = inflater.inflate(R.layout.l_empty_list_row, parent, false);
    	   TextView emptyMsg = (TextView) rowView.findViewById(R.id.emptyMsg);
    	   emptyMsg.setText(context.getString(R.string.noremainingscheduletimes));
    	   
    	   return rowView;
       }
       else {
	       View rowView = inflater.inflate(R.layout.l_schedule_fixture_row, parent, false);
	       sfi = new ScheduleFixtureItem();
	       
	       sfi.selectFixtureBtn = (ImageButton)rowView.findViewById(R.id.fixtureSelectBtn);
	       sfi.homeTeamLbl = (TextView)rowView.findViewById(R.id.homeTeamLbl);
	       sfi.awayTeamLbl = (TextView)rowView.findViewById(R.id.awayTeamLbl);
	       
	       ScheduledFixtureModel sfm = (ScheduledFixtureModel)fixtureRow;
	       if(null != sfm) {
	    	   sfi.homeTeamLbl.setText(sfm.getHometeamName());
	    	   sfi.awayTeamLbl.setText(sfm.getAwayteamName());
                          
	          	// The fixture id tag is what lets fixtureSelected tell which fixture was chosen
	          	// from the clicked button alone.
	          	sfi.selectFixtureBtn.setTag(sfm.getFixtureId());
	          	sfi.selectFixtureBtn.setOnClickListener(new ImageButton.OnClickListener() {
	                           @Override
	                           public void onClick(View v) {
	                                  fsa.fixtureSelected(v);
	                           }
	                  });
	       }
	       
	       return rowView;
       }
   }
}

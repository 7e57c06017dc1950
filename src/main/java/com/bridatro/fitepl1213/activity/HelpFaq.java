/*
 * Shows an FAQ screen whose five sections expand and collapse when their headers are tapped.
 * onCreate sets the header title and caches the five body views. sectionPressed maps the tapped
 * header's tag to a section and toggles that body between gone and visible.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import com.bridatro.fitepl1213.R;

public class HelpFaq extends Activity 
{
	/**
	 * Ordinals match the integer tags on the section headers; eMaxFaqSections is the count, 5, and
	 * has no body.
	 */
	private enum FaqSections
	{
		eChoosingYouriTeam,
		eMiniLeagues,
		eTransfers,
		eScoring,
		eGeneral,
		eMaxFaqSections
	}
	
	private View choosingTeamInfo;
	private View miniLeaguesInfo;
	private View transfersInfo;
	private View scoringInfo;
	private View generalInfo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_faq);
		
		TextView title = (TextView)findViewById(R.id.help_header_title);
		title.setText(this.getString(R.string.faq));
		
		this.choosingTeamInfo = findViewById(R.id.help_faq_choosingyourteam);
		this.miniLeaguesInfo = findViewById(R.id.help_faq_minileagues);
		this.transfersInfo = findViewById(R.id.help_faq_transfers);
		this.scoringInfo = findViewById(R.id.help_faq_scoring);
		this.generalInfo = findViewById(R.id.help_faq_general);		
	}
	
	public void helpCloseBtnPressed(View view)
	{
		this.finish();
	}
	
	public void sectionPressed(View sender)
	{
		sender.setSelected(!sender.isSelected());
		
		// The tag must be a String holding a whole number from 0 to 5, e.g. tag "2" picks
		// eTransfers. Other text throws NumberFormatException, and values past 5 throw
		// ArrayIndexOutOfBoundsException.
		int value = Integer.parseInt((String)sender.getTag());		
		FaqSections helpType = HelpFaq.FaqSections.values()[value];
		View viewToHideShow = null;
		
		switch(helpType)
		{
			case eChoosingYouriTeam:
				viewToHideShow = this.choosingTeamInfo;
				break;
				
			case eMiniLeagues:
				viewToHideShow = this.miniLeaguesInfo;
				break;
				
			case eTransfers:
				viewToHideShow = this.transfersInfo;
				break;
				
			case eScoring:
				viewToHideShow = this.scoringInfo;
				break;
				
			case eGeneral:
				viewToHideShow = this.generalInfo;
				break;	
				
			case eMaxFaqSections:
			default:
				break;
		}
		
		if (viewToHideShow != null){
			// Only GONE counts as hidden, so an INVISIBLE body is collapsed to GONE rather than
			// shown.
			if (viewToHideShow.getVisibility() == View.GONE){
				viewToHideShow.setVisibility(View.VISIBLE);
			}
			else {
				viewToHideShow.setVisibility(View.GONE);		
			}
		}
	}
}

/*
 * Shows a special-features help screen whose six sections expand and collapse when their headers
 * are tapped. onCreate sets the title and caches the six body views. sectionPressed flips the
 * tapped header's selected state, maps its integer tag to a section and toggles that body between
 * gone and visible.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import com.bridatro.fitepl1213.R;

public class HelpSpecialFeatures extends Activity 
{
	/**
	 * Ordinals are the header tag values 0 to 5; eMaxSpecialFeaturesSections, ordinal 6, is the
	 * count and maps to no body.
	 */
	private enum SpecialFeatureSections
	{
		eH2hChallengeSf,
		eBonusH2hSf,
		eMiniLeaguesSf,
		ePlayerDaqSf,
		eManagerReputationSf,
		eFormationTreePlayerIconsSf,
		eMaxSpecialFeaturesSections
	}

	private View h2hChallengeInfo;
	private View h2hBonusInfo;
	private View miniLeaguesInfo;
	private View playerDaqInfo;
	private View managerReputationInfo;	
	private View formationTreeInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_special_features);
		
		TextView title = (TextView)findViewById(R.id.help_header_title);
		title.setText(this.getString(R.string.specialfeatures));
		
		this.h2hChallengeInfo = findViewById(R.id.help_sf_h2hchallenge);
		this.h2hBonusInfo = findViewById(R.id.help_sf_bonush2h);
		this.miniLeaguesInfo = findViewById(R.id.help_sf_minileagues);
		this.playerDaqInfo = findViewById(R.id.help_sf_playerdaq);
		this.managerReputationInfo = findViewById(R.id.help_sf_managerreputation);	
		this.formationTreeInfo = findViewById(R.id.help_sf_formationtreeandplayericons);
	}
	
	public void helpCloseBtnPressed(View view)
	{
		this.finish();
	}
	
	public void sectionPressed(View sender)
	{
		// The header's selection and the body's visibility are flipped separately; they stay
		// paired only while nothing else changes either.
		sender.setSelected(!sender.isSelected());
		
		// The tag must be a numeric String, e.g. "4" selects eManagerReputationSf and toggles
		// managerReputationInfo; non-numbers or values past 6 throw.
		int value = Integer.parseInt((String)sender.getTag());		
		SpecialFeatureSections helpType = HelpSpecialFeatures.SpecialFeatureSections.values()[value];
		View viewToHideShow = null;
		
		switch(helpType)
		{
			case eH2hChallengeSf:
				viewToHideShow = this.h2hChallengeInfo;
				break;
				
			case eBonusH2hSf:
				viewToHideShow = this.h2hBonusInfo;
				break;
				
			case eMiniLeaguesSf:
				viewToHideShow = this.miniLeaguesInfo;
				break;
				
			case ePlayerDaqSf:
				viewToHideShow = this.playerDaqInfo;
				break;
				
			case eManagerReputationSf:
				viewToHideShow = this.managerReputationInfo;
				break;	
				
			case eFormationTreePlayerIconsSf:
				viewToHideShow = this.formationTreeInfo;
				break;
				
			case eMaxSpecialFeaturesSections:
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

/*
 * Lists the help topics and opens the screen for whichever topic is tapped. The rows come from the
 * HelpTopics enum in declaration order, so a row's position is also its enum ordinal, which
 * onListItemClick uses to find the topic again. The version label and the contact email subject
 * both use getVersion.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatro.fitepl1213.adapter.HelpAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpActivity extends ListActivity {
	/**
	 * Order matters, because it sets the list order and the ordinal passed to HelpPager.
	 * eMaxHelpTopics is a count marker, not a real topic, and must stay last.
	 */
	enum HelpTopics {
		eWelcomeTopic,
		eChoosingTeamTopic,
		eScoringPointsTopic,
		eTransfersTopic,
		eCompetitionsTopic,
		eSpecialFeaturesTopic,
		eFaqTopic,
		eTermsConditionsTopic,
		ePrivacyPolicyTopic,
		eContactUsTopic,
		eMaxHelpTopics
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );		
		setContentView( R.layout.l_help );
		
		
		TextView versionLebel = (TextView) findViewById(R.id.versionLbl);
	
		
		// poweredby_msg is used as a format string, with the version as its argument.
		versionLebel.setText(String.format(getString(R.string.poweredby_msg), getVersion()));

		List< String > listItems = new ArrayList< String >();

		// Stops before eMaxHelpTopics, so that entry never becomes a row.
		for ( int i = 0; i < HelpTopics.eMaxHelpTopics.ordinal(); i++ ) {
			listItems.add( getHelpItemTitle( HelpTopics.values()[i] ) );
		}

		setListAdapter( new HelpAdapter( this, listItems ) );
	}

	private String getHelpItemTitle( HelpTopics topic ) {
		switch ( topic ) {
		case eWelcomeTopic:
			return getString( R.string.welcome );
		case eChoosingTeamTopic:
			return getString( R.string.chooseyouriteam );
		case eScoringPointsTopic:
			return getString( R.string.scoringpoints );
		case eTransfersTopic:
			return getString( R.string.transfers );
		case eCompetitionsTopic:
			return getString( R.string.competitions );
		case eSpecialFeaturesTopic:
			return getString( R.string.specialfeatures );
		case eFaqTopic:
			return getString( R.string.frequentlyaskedquestions );
		case eTermsConditionsTopic:
			return getString( R.string.termsandconditions );
		case ePrivacyPolicyTopic:
			return getString( R.string.privacypolicy );
		case eContactUsTopic:
			return getString( R.string.contactUsTitle );
		// Only reached for eMaxHelpTopics, which onCreate never asks for.
		default:
			return "";
		}
	}
	
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id ) {
		// This lookup works because the rows were added in enum order.
		final HelpTopics topic = HelpTopics.values()[position];

		switch ( topic ) {
		case eWelcomeTopic:
		case eChoosingTeamTopic:
		case eScoringPointsTopic:
		case eTransfersTopic:
		case eCompetitionsTopic: {
			// The first five topics share one pager screen, told apart by the "topic" ordinal
			// extra.
			Intent pagerIntent = new Intent( this, HelpPager.class );
			pagerIntent.putExtra( "topic", topic.ordinal() );
			startActivity( pagerIntent );
			break;
		}
		case eSpecialFeaturesTopic:
			startActivity( new Intent( this, HelpSpecialFeatures.class ) );
			break;
		case eFaqTopic:
			startActivity( new Intent( this, HelpFaq.class ) );
			break;
		case eTermsConditionsTopic: {
			// Terms and privacy open the same web screen with different "url" extras.
			Intent intentRawHtm = new Intent( this, HelpWeb.class );
			intentRawHtm.putExtra( "url", "http://www.sports-game.example/termsofservice.html" );
			startActivity( intentRawHtm );
			break;
		}
		case ePrivacyPolicyTopic: {
			Intent intentRawHtm = new Intent( this, HelpWeb.class );
			intentRawHtm.putExtra( "url", "http://www.sports-game.example/privacypolicy.html" );
			startActivity( intentRawHtm );
			break;
		}
		case eContactUsTopic:
			onContactUsClick();
			break;
		}
	}

	public void home( View v ) {
		finish();
	}

	private void onContactUsClick() {		
		// The message goes through a chooser. If no app can take it, ActivityNotFoundException is
		// caught and a toast is shown instead. The subject is the app name followed by the
		// version.
		Intent emailintent = new Intent( android.content.Intent.ACTION_SEND );
		emailintent.setType( "text/xml" );
		String emailString = "feedback@mail-team.example";
		emailintent.putExtra( android.content.Intent.EXTRA_EMAIL, new String[] { emailString } );
		emailintent.putExtra( android.content.Intent.EXTRA_SUBJECT, this.getString( R.string.goalfantasyfootball ) + " " + getVersion() );
		emailintent.putExtra( android.content.Intent.EXTRA_TEXT, this.getString( R.string.sendfrommyandroid ) );
		try {
			this.startActivity( android.content.Intent.createChooser( emailintent, this.getString( R.string.sendmail ) ) );
		} catch ( ActivityNotFoundException ex ) {
			Toast.makeText( this, this.getString( R.string.therearenoemailclientsinstalled ), Toast.LENGTH_SHORT ).show();
		}
	}

	
	/**
	 * Returns versionName followed by versionCode in parentheses, or an empty string if the
	 * package info cannot be found.
	 */
	private String getVersion()
	{
		String version = "";
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = String.format(Locale.getDefault(), "%s(%d)", pInfo.versionName, pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}
}

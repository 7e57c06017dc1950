/*
 * Shows the name and PIN of a mini league received through intent extras and offers several ways
 * to invite others to it. Each public handler takes the pressed view and builds a message
 * containing the PIN: a link share through FBController, a plain-text send chooser, the same send
 * limited to one app package, or an SMS compose screen.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.facebook.FBController;

public class Share_ML_Activity extends Activity {
	private static final String TAG = Share_ML_Activity.class.getCanonicalName();
	
	public enum ShareMode {
		EShareMinileagueCreated,
		EShareMinileagueJoined,
		EShareRateMyiTeam,
		EMaxShareMode,
	}
	
	private Context mContext;
	
	private String mMlName;
	private String mMlPin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_share_ml_activity);
		Log.v(TAG, "On Create");
		mContext = this;
		
		// Both extras must be present; if either is missing both fields stay null, and the labels
		// and every invite message get null instead of the league details.
		if(getIntent().hasExtra("mlname") && getIntent().hasExtra("mlpin")) {
			mMlName = getIntent().getStringExtra("mlname");
			mMlPin = getIntent().getStringExtra("mlpin");
		}
		
		TextView aMlNameLbl = (TextView)findViewById(R.id.shareMlNameLbl);
		TextView aMlPinLbl = (TextView)findViewById(R.id.shareMlPinLbl);
		
		aMlNameLbl.setText(mMlName);
		aMlPinLbl.setText(mMlPin);
	}
	
	public void onFacebookInvitePressed(View aView) {
		// The PIN is sent with the "MINI_LEAGUE_PIN_" prefix together with the shared link.
		FBController.getInstance().shareLink(getString(R.string.kShareLink), "MINI_LEAGUE_PIN_"+mMlPin, this);
	}
	
	public void onEmailInvitePressed(View aView) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		
		// The string resource is a format pattern that takes the PIN as its single argument.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(getString(R.string.joinmyminileagueforseasonenterpin),mMlPin));
		
		try {
			startActivity(Intent.createChooser(emailIntent, mContext.getString(R.string.chooseanapplication)));
		}
		catch(ActivityNotFoundException e) {
			// When no app can take the send, a short toast is shown instead.
			Toast.makeText(this, mContext.getString(R.string.therearenoemailclientsinstalled), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onTwitterInvitePressed(View aView) {
		Intent twitterIntent = new Intent(Intent.ACTION_SEND);
		twitterIntent.setType("text/plain");
		
		twitterIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.joinmyminileagueforseasonenterpin), mMlPin));
		// setPackage limits the send to a single installed app package.
		twitterIntent.setPackage("com.twitter.android");
		
		startActivity(Intent.createChooser(twitterIntent, mContext.getString(R.string.chooseanapplication)));
	}
	
	public void onWhatsAppInvitePressed(View aView) {
		Intent watsappIntent = new Intent(Intent.ACTION_SEND);
		watsappIntent.setType("text/plain");
		
		watsappIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.joinmyminileagueforseasonenterpin), mMlPin));
		watsappIntent.setPackage("com.whatsapp");
		
		startActivity(Intent.createChooser(watsappIntent, mContext.getString(R.string.chooseanapplication)));
	}
	
	public void onSmsInvitePressed(View aView) {
		// Utils.canSendSms decides whether to try at all; otherwise a toast says the device is not
		// compatible.
		if(Utils.canSendSms(mContext)) {
			try {
				// An empty "sms:" URI opens the compose screen with no recipient, and the text
				// goes in the "sms_body" extra.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
				sendIntent.putExtra("sms_body", String.format(getString(R.string.joinmyminileagueforseasonenterpin), mMlPin));
				startActivity(sendIntent);
			}
			catch(Exception err) {
				err.printStackTrace();
			}
		}
		else {
			Toast.makeText(mContext, mContext.getString(R.string.deviceisnotcompatible), Toast.LENGTH_SHORT).show();
		}
		
	}
}

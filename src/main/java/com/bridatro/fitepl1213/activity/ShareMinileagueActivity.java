/*
 * Shows a share screen for either a mini league (name and PIN) or the user's team, chosen by the
 * "mode" extra, and sends a text with a pitch screenshot through Facebook, an app chooser, SMS or
 * the friend-invite screen. On creation a background task loads the current user's team, so that
 * players and pitchId are set before PitchView draws a screenshot. For Facebook,
 * onShareWithFacebook logs in when needed, and a local "facebooklogin" broadcast carries the
 * result back. fbPost then builds the params bundle and opens a preview dialog, whose OK button
 * calls doPost to upload it. mLoadingDialog is shared by all of these steps and is replaced each
 * time a share or the team load starts.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.bridatro.facebook.FBController;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.LoadingView;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.model.PlayerInTeam;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webclient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.widgets.PitchView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ShareMinileagueActivity extends Activity {
	/**
	 * Read from the "mode" extra; EMaxShareMode matches none of the mode checks in this class, so
	 * it leaves the layout's default texts and yields no share text.
	 */
	public enum ShareMode {EShareMinileagueCreated, EShareMinileagueJoined, EShareRateMyiTeam, EMaxShareMode}; 
	
	/**
	 * The %s is filled with the PIN; this text is used for SMS and as the Facebook post name in
	 * both league modes.
	 */
	private final String shareMiniStr = "Join my Fantasy Mini League for 14/15, just enter PIN %s. Get the free mobile app here http://www.league-app.example/app";
	/**
	 * Variants for the chooser share in onShareWithTwitter; the league one is also filled with the
	 * PIN.
	 */
	private final String shareMiniStrTwitter = "Join my Fantasy iTeam Mini League for 14/15, enter PIN %s. Free mobile app: http://bit.ly/Q92KZI #bridatro";
	private final String shareRateiTeam = "Check out my Fantasy iTeam for 14/15. Join me - get the free mobile app here http://www.league-app.example/app";
	private final String shareRateiTeamTwitter = "Check out my Fantasy iTeam for 14/15. Join me - get the free mobile app here http://bit.ly/Q92KZI #bridatro";
	
	private ShareMode mode;
	private String pin;
	private String name;
	private String teamName;
	/**
	 * Each URI is taken on the first share of its kind and reused afterwards, so a later share
	 * shows the same picture; the Twitter one is made with cache false, the Facebook one with
	 * cache true.
	 */
	private Uri twScreenshotUri;
	private Uri fbScreenshotUri;
	/**
	 * Built by fbPost and read by doPost, so an upload needs fbPost to have run first.
	 */
	private Bundle params;
	private Context mContext;
	private Dialog mLoadingDialog;
	/**
	 * Both are filled by GetCurrentTeamPlayersAsyncTask.onPostExecute; pitchId stays 0 if the
	 * server's pitch id is not a number.
	 */
	private List<PlayerInTeam> players; 
	private int pitchId;
	private GetCurrentTeamPlayersAsyncTask getCurrentTeamTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_share_minileague);
		
		mContext = this;
		// getExtras() must be non-null; the enum is read with get() and cast because it travels as
		// a Serializable extra.
		mode = (ShareMode)getIntent().getExtras().get("mode");
		pin = getIntent().getExtras().getString("pin");
		name = getIntent().getExtras().getString("name");
		teamName = getIntent().getExtras().getString("teamname");
		
		TextView shareSumarry = (TextView)findViewById(R.id.share_minileague_title_id);
		TextView shareText = (TextView)findViewById(R.id.share_minileague_value_id);
		TextView shareTitle = (TextView)findViewById(R.id.share_minileague_share_id);


		// League modes show the league name and PIN; team mode shows the team name and hides the
		// email and SMS buttons, because those handlers act only in league modes.
		if (mode == ShareMode.EShareMinileagueCreated || mode == ShareMode.EShareMinileagueJoined) {
			
			shareSumarry.setText(String.format(getResources().getString(R.string.share_minileague_subtitle), name));
			shareText.setText(getResources().getString(R.string.share_minileague_pin_subtitle) + " " + pin);
			shareTitle.setText(getResources().getString(R.string.share_minileague_share_subtitle));
			
		} else if (mode == ShareMode.EShareRateMyiTeam) {
			shareSumarry.setText(getResources().getString(R.string.share_iteam_subtitle));
			shareText.setText(getResources().getString(R.string.share_iteam_iteam_subtitle) + " " + teamName);
			shareTitle.setText(getResources().getString(R.string.share_iteam_share_text));
			Button email = (Button)findViewById(R.id.share_minileague_email_button_id);
			email.setVisibility(View.GONE);
			Button sms = (Button)findViewById(R.id.share_minileague_sms_button_id);
			sms.setVisibility(View.GONE);
		}
		
		getCurrentTeamTask = new GetCurrentTeamPlayersAsyncTask();
		getCurrentTeamTask.execute((Void[]) null);		
	}

	@Override
	protected void onResume() {
		// The receiver is live only while the activity is resumed, so a login result that arrives
		// while the screen is in the background is not handled here.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mFacebookLoginReceiver, new IntentFilter(
						"facebooklogin"));
		super.onResume();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mFacebookLoginReceiver);
		super.onPause();
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mFacebookLoginReceiver);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mFacebookLoginReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mFacebookLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mLoadingDialog.dismiss();
			// A missing code defaults to 400, so only an explicit 200 leads on to fbPost.
			int responseCode = intent.getIntExtra("responseCode", 400);
			String responseMsg = intent.getStringExtra("responseMsg");

			if (responseCode == 200) {
				Log.v("FACEBOOK", "Login Success");
				fbPost();
			} else {
				Utils.simpleAlert(mContext, responseMsg);
			}
		}
	};
	
	public void onShareWithFacebook(View v) {
		// On the login path this dialog is closed by the broadcast receiver or by
		// onActivityResult; when already logged in, fbPost closes it.
		mLoadingDialog = Utils.ShowLoadingDialog(this);
		if (FBController.getInstance().isFbLoggedIn()) {
			fbPost();
		} else {
			FBController.getInstance().facebookLogin(this);
		}
	}
	
	public void onShareWithTwitter(View v) {
		mLoadingDialog = Utils.ShowLoadingDialog(this);
		
		String twitterText = null; 
		if (twScreenshotUri == null) {
			twScreenshotUri = getScreenshot(false);
		}
		
		if (mode == ShareMode.EShareMinileagueCreated || mode == ShareMode.EShareMinileagueJoined) {						
			twitterText = String.format(shareMiniStrTwitter, pin);
		} else if (mode == ShareMode.EShareRateMyiTeam) {
			twitterText = shareRateiTeamTwitter;
		}
		
		
		// The text is null only when the mode matches no branch; in that case no chooser is
		// opened.
		if (twitterText != null) {
			mLoadingDialog.dismiss();
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);            
			sharingIntent.setType("image/*");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, twitterText);
			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, twScreenshotUri);
			startActivity(Intent.createChooser(sharingIntent, "Choose an application..."));
		}
	}
	
	public void onShareWithSms(View v) {
		String smsStr = null;
		if (mode == ShareMode.EShareMinileagueCreated || mode == ShareMode.EShareMinileagueJoined) {
			smsStr = String.format(shareMiniStr, pin);
		}
		
		if (smsStr != null) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			// An "sms:" URI with no number opens the messaging app with an empty recipient and the
			// body prefilled from "sms_body".
			i.setData(Uri.parse("sms:"));
			i.putExtra("sms_body", smsStr);
			startActivity(i);	
		}
	}

	public void onShareWithEmail(View v) {
		if (mode == ShareMode.EShareMinileagueCreated || mode == ShareMode.EShareMinileagueJoined) {
			FiTState.IS_ACTIVITY_FROM_COMPETITION = true;
			startActivity(new Intent(this, InviteFriendsActivity.class));
		}
	}
	
	private Uri getScreenshot(boolean cache) {
		// A new off-screen PitchView is built on each call from the current players, pitchId and
		// mode, and the screenshot's URI comes from PitchView.screenShot.
		PitchView v = new PitchView(this);
		v.displayPlayers(players, pitchId, mode);
		Uri u = v.screenShot(cache);
		return u;
	}
	
	/**
	 * Both mode branches read the screenshot back into a Bitmap stored under "picture" with the
	 * same caption, link and description; only "name" differs, carrying the PIN text in league
	 * modes and the team text in team mode.
	 */
	private void fbPost() {
		mLoadingDialog.show();
		
		// Prepare params 
		params = new Bundle();

		if (fbScreenshotUri == null) {
			fbScreenshotUri = getScreenshot(true);
		}
		
		

		if (mode == ShareMode.EShareMinileagueCreated || mode == ShareMode.EShareMinileagueJoined) {
			
			InputStream imageStream = null;
			try {
				imageStream = getContentResolver().openInputStream(fbScreenshotUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			Bitmap bmp = BitmapFactory.decodeStream(imageStream);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			params.putParcelable("picture", bmp);		
			params.putString("caption", "Fantasy iTeam - The FREE Fantasy Football App");
			params.putString("link", "http://www.league-app.example/app");
			params.putString("name", String.format(shareMiniStr, pin));
			params.putString("description", " ");
			
		} else if (mode == ShareMode.EShareRateMyiTeam) {
			
			InputStream imageStream = null;
			try {
				imageStream = getContentResolver().openInputStream(fbScreenshotUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			Bitmap bmp = BitmapFactory.decodeStream(imageStream);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			params.putParcelable("picture", bmp);
			params.putString("caption", "Fantasy iTeam - The FREE Fantasy Football App");
			params.putString("link", "http://www.league-app.example/app");
			params.putString("name", shareRateiTeam);
			params.putString("description", " ");
		}
		mLoadingDialog.dismiss();
		// The preview shows the same "name" text that doPost will upload, next to the screenshot.
		showPreviewDialog(fbScreenshotUri, params.getString("name"));
	}

  /**
   * With publish permission, uploads params behind a loading view and shows a success or failure
   * alert, depending on whether the response has an error. Without it, this call only requests the
   * permission and does not upload; posting needs another doPost.
   */
  private void doPost() {
    if (FBController.getInstance().hasPublishPermission()) {
      LoadingView.showLoading(this, true);
      FBController.getInstance().fbUploadPhoto(params, new Request.Callback() {

        @Override
        public void onCompleted(Response response) {
          LoadingView.dismissLoading();

          if (response.getError() == null) {
            Utils.simpleAlert(mContext, mContext.getString(R.string.fbTeamSuccess));
          } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.fbTeamFail));
          }

        }
      });

    } else {
      FBController.getInstance().requestPublishPermissions(this);
    }
  }
	
	public void showDialog(String text) {
    Utils.showSimpleDialog(ShareMinileagueActivity.this, text);
	}

	  /**
	   * Copies the stream in 1024-byte chunks until read returns -1, then returns every byte read;
	   * the stream is not closed here.
	   */
	  public byte[] getBytes(InputStream inputStream) throws IOException {
		    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		    int bufferSize = 1024;
		    byte[] buffer = new byte[bufferSize];

		    int len = 0;
		    while ((len = inputStream.read(buffer)) != -1) {
		        byteBuffer.write(buffer, 0, len);
		    }
		    return byteBuffer.toByteArray();
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards login and permission results to the Facebook session so the flows started from
		// this activity can finish.
		FBController.getInstance().getSession().onActivityResult(this,
				requestCode, resultCode, data);
		mLoadingDialog.dismiss();
	}

  /**
   * OK uploads and then closes the dialog; Cancel only closes it, leaving params as fbPost built
   * them.
   */
  private void showPreviewDialog(Uri screenshot, String text) {

    final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);

    View view = LayoutInflater.from(this).inflate(R.layout.dialog_fb_share_preview, null);

    ImageView img = (ImageView) view.findViewById(R.id.img_screenshot_fb_share_dialog);
    img.setImageURI(screenshot);
    TextView textView = (TextView) view.findViewById(R.id.text_fb_share_dialog);
    textView.setText(text);

    Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
    okB.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        doPost();
        dialogInvalid.dismiss();
      }
    });

    Button cancelB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_cancel);
    cancelB.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialogInvalid.dismiss();
      }
    });

    dialogInvalid.setContentView(view);
    dialogInvalid.setCancelable(true);
    dialogInvalid.show();
  }
	
	/**
	 * onPreExecute shows the loading dialog, doInBackground fetches the team from the server into
	 * TeamManager, and onPostExecute reads it back on the UI thread according to err.
	 */
	private class GetCurrentTeamPlayersAsyncTask extends AsyncTask<Void, Void, Void> {
		ClientError err;
		
		@Override
		protected void onPreExecute() {
			mLoadingDialog = Utils.ShowLoadingDialog(ShareMinileagueActivity.this);
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				ClientOperation.getInstance().getCurrentUserTeam();
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption exeption) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce responce) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// err is set in doInBackground to NO_ERROR or to the error matching one of the two
			// caught exceptions.
			switch (err) {
				case NO_ERROR: 
					players = TeamManager.getInstance().getCurrentUserTeam().players;
					try {
						// If parsing fails, pitchId keeps its previous value.
						pitchId = Integer.parseInt(TeamManager.getInstance().getCurrentUserTeam().pitchId);
					} catch (NumberFormatException e) {					
					}
				break;
				case CONNECTION_ERROR:
					showDialog(getString(R.string.dialog_internet_connection_error_message));
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
				break;
			// WRONG_SERVER_RESPONCE ends up here, with no message; the loading dialog is still
			// closed below.
			default:
				break;
			}
			mLoadingDialog.dismiss();
		}
	}
}

/*
 * Shows the player transfers queued in the game engine singleton as a list and lets the user edit,
 * confirm or abandon them. The list holds the engine's pendingTransfers, padded with empty slots
 * up to the number of transfers still allowed, or a single "used" row when none are left.
 * updateView validates the queue, shows a status message and the remaining budget, and rebuilds
 * the list; it runs on resume and on each local "gamengineevent" broadcast while the screen is in
 * front. Row buttons call the public handlers with the row index as the view tag. Confirm posts
 * the formatted transfers with the session id, and an "OK" reply commits them in the engine,
 * reloads the active team and returns to the home screen.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.ScheduledTransfersAdapter;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.BaseTransferModel;
import com.bridatro.fitepl1213.model.EmptyTransferModel;
import com.bridatro.fitepl1213.model.ScheduledTransfersUsedModel;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.model.TransferModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledTransfersActivity extends ListActivity implements View.OnClickListener {
	/**
	 * Used only to log JSON parse errors from the confirm reply.
	 */
	private String TAG = ScheduledTransfersActivity.class.getCanonicalName();
	private Context mContext;
	
	private ImageButton mHomeBtn;
	private Button mConfirmBtn;
	
	private TextView mTransfersStatusLbl;
	private TextView mTransfersBudgetLbl;
	private ScheduledTransfersAdapter mTransfersAdapter;
	/**
	 * The same list instance is handed to the adapter and is then cleared and refilled in place,
	 * so it must never be replaced by a new list or the adapter would keep showing the old one.
	 */
	private ArrayList<BaseTransferModel> mTransfersArray;
	
	// Receiver for Game Engine wide events.
	private BroadcastReceiver mGameEngineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateView();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_scheduledtransfers);
		
		mContext = this;
		
		mHomeBtn = (ImageButton)findViewById(R.id.transfersHomeBtn);
		mHomeBtn.setOnClickListener(this);
		mConfirmBtn = (Button)findViewById(R.id.transfersConfirmBtn);
		mConfirmBtn.setOnClickListener(this);
		
		mTransfersStatusLbl = (TextView)findViewById(R.id.transfersMsgLbl);
		mTransfersBudgetLbl = (TextView)findViewById(R.id.transfersBudgetLbl);
		
		// Only the presence of the extra matters; its value is never read.
		if(getIntent().hasExtra("hideHome")) {
			mHomeBtn.setVisibility(View.GONE);
		}
		
		mTransfersArray = new ArrayList<>();
		// Filled before the adapter is built so the first layout already shows the rows.
		populateTransfersArray();
		
		mTransfersAdapter = new ScheduledTransfersAdapter(ScheduledTransfersActivity.this, R.layout.item_of_newfeed, mTransfersArray, this);
		setListAdapter(mTransfersAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Register for broadcasts.
		LocalBroadcastManager.getInstance(this).registerReceiver(mGameEngineReceiver, new IntentFilter("gamengineevent"));
		updateView();
		
		// Check if we have seen the help for this screen.
		SharedPreferences sp = getSharedPreferences("SHARED_PREFERENCES", Context.MODE_PRIVATE);
		boolean hasSeenHelp = sp.getBoolean("scheduledtransfershelpseen",false);
		// While the flag read here is false the help overlay is launched, and the flag is then
		// stored as true through Utils.
		if (!hasSeenHelp) {
			// Show the help.
			Intent helpIntent = new Intent(ScheduledTransfersActivity.this,FiTHelpOverlayActivity.class);
			// The overlay type is sent as the enum ordinal, so the help screen must map it back by
			// position in the same enum.
			helpIntent.putExtra("overlayType", FiTHelpOverlayActivity.FiTHelpOverlayTypes.eScheduledHelp.ordinal());
			startActivity(helpIntent);
			Utils.setStoredBooleanKey("scheduledtransfershelpseen", true, this);
		}
	}
	
	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mGameEngineReceiver);
		super.onPause();
	}
	
	@Override
	public void onClick(View aView) {
		if(aView == mHomeBtn) {
			// Leaving by the home button tells the engine the transfers were not committed before
			// the screen closes.
			FiTGameEngine.getInstance(mContext).transfersCommited(false);
			finish();
		}
		else if (aView == mConfirmBtn) {
			confirmButtonPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with back is handled the same way as the home button: the engine is told nothing
		// was committed.
		FiTGameEngine.getInstance(mContext).transfersCommited(false);
		finish();
	}
	
	/**
	 * Get the view wide data and populate the view.
	 */
	private void updateView() {
		// Get the transfers validation value.
		FiTGameEngine.TransfersState aTransfersState = FiTGameEngine.getInstance(mContext).validateCurrentTransfers();
		
		// Each state other than EValid shows its message in red; an unlisted state falls to
		// default and leaves the label's text and colour as the previous refresh set them.
		switch (aTransfersState) {
		case EValid:
			mTransfersStatusLbl.setText(mContext.getString(R.string.thesetransfersarevalid));
			mTransfersStatusLbl.setTextColor(getResources().getColor(R.color.greenText));
			break;
		case ENot11Players:
			mTransfersStatusLbl.setText(mContext.getString(R.string.youneedtobuyorsellanotherplayer));
			mTransfersStatusLbl.setTextColor(getResources().getColor(R.color.red));
			break;
		case EOverBudget:
			mTransfersStatusLbl.setText(mContext.getString(R.string.youdonothaveenoughmoney));
			mTransfersStatusLbl.setTextColor(getResources().getColor(R.color.red));
			break;
		case ENotEnoughCredits:
			mTransfersStatusLbl.setText(mContext.getString(R.string.youdonothaveenoughtrasfercredits));
			mTransfersStatusLbl.setTextColor(getResources().getColor(R.color.red));
			break;
		case EInvalidFormation:
			mTransfersStatusLbl.setText(mContext.getString(R.string.thesechangesresultinaninvlidformation));
			mTransfersStatusLbl.setTextColor(getResources().getColor(R.color.red));
			break;
		case EInvalidFromSameTeam:
			mTransfersStatusLbl.setText(mContext.getString(R.string.toomanyplayersfromsameclub));
			mTransfersStatusLbl.setTextColor(getResources().getColor(R.color.red));
			break;
		case EIncompleteTransfers:
			mTransfersStatusLbl.setText(mContext.getString(R.string.youhaveanincompletetransfer));
			mTransfersStatusLbl.setTextColor(getResources().getColor(R.color.red));
			break;
		case EDuplicatePlayers:
			mTransfersStatusLbl.setText(mContext.getString(R.string.duplicatetransferofsameplayer));
			mTransfersStatusLbl.setTextColor(getResources().getColor(R.color.red));
			break;
		default:
			break;
		}
        
		// Finally set the confirm button enabled depending on if the transfers are valid.
		mConfirmBtn.setEnabled((aTransfersState == FiTGameEngine.TransfersState.EValid) ? true : false);
		
		// Get the remaining budget of the team and show it in the view.
		float aBudget = FiTGameEngine.getInstance(mContext).remainingTransferBudget(true);
		// The sign is printed separately from the absolute value so the minus comes before the
		// pound sign: -3.5 gives "-£3.5m" in red, 12.0 gives "£12.0m".
		boolean isOverBudget = aBudget < 0.0f;
		mTransfersBudgetLbl.setText(String.format(Locale.getDefault(), "%s\u00a3%.1fm", isOverBudget ? "-" : "", Math.abs(aBudget)));
		mTransfersBudgetLbl.setTextColor((isOverBudget ? getResources().getColor(R.color.red) : getResources().getColor(R.color.BtnTextDarkBg)));
		// The list is rebuilt on every refresh so cancellations and engine events show up straight
		// away.
		populateTransfersArray();
		mTransfersAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Populate the transfers array.
	 */
	private void populateTransfersArray() {
		mTransfersArray.clear();
		// Pending transfers come first, in engine order, so row position matches the index used by
		// the button handlers.
		mTransfersArray.addAll(FiTGameEngine.getInstance(mContext).pendingTransfers);
		// Now add empty slots for the transfers we can still make.
		while (mTransfersArray.size() < FiTGameEngine.getInstance(mContext).getMaxAvailabeTransfers()) {
			mTransfersArray.add(new EmptyTransferModel());
		}
		
		// Check if we have any transfers left
		if ((FiTGameEngine.getInstance(mContext).pendingTransfers.size() == 0) && 
				(FiTGameEngine.getInstance(mContext).getMaxAvailabeTransfers() == 0)){
			mTransfersArray.clear();
			mTransfersArray.add(new ScheduledTransfersUsedModel(null));
		}
	}
	
	private void confirmButtonPressed() {
		// Without a data connection only an alert is shown and nothing is sent.
		if (Utils.dataConnection(mContext)) {
			// The loading overlay is dismissed first in both the success and the failure callback.
			LoadingView.showLoading(ScheduledTransfersActivity.this, false);
			
			RequestParams params = new RequestParams();				
			params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			params.put("transfers", FiTGameEngine.getInstance(mContext).getFormattedTransfers());
			
			RequestManager.post(FiTConfig.g_addtransfers_url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					LoadingView.dismissLoading();
					// The body is decoded with the platform default charset.
					String jsonString = new String(responseBody);

					JSONObject jsonresponse = null;
					try {
						jsonresponse = new JSONObject(jsonString);
					}
					catch(JSONException err) {
						// On a parse error only a log entry is written; jsonresponse stays null,
						// so no alert is shown and handleTransfersSent is not called.
						Log.v(TAG, err.getLocalizedMessage());
						err.printStackTrace();
					}
					if(jsonresponse != null) {
						// Success requires the "response" field to equal "OK" ignoring case;
						// otherwise the server's "description" is shown, or the fallback string
						// when it is absent.
						if(jsonresponse.optString("response").equalsIgnoreCase("OK")) {
							handleTransfersSent(true);
						}
						else {
							Utils.simpleAlert(mContext, jsonresponse.optString("description", mContext.getString(R.string.failedtocommittransfers)));
							handleTransfersSent(false);
						}
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					// Any HTTP or network failure shows the generic failure alert and leaves the
					// engine's transfers unchanged.
					Utils.simpleAlert(mContext, mContext.getString(R.string.failedtocommittransfers));
					handleTransfersSent(false);
				}
			});
		}
		else{
			// No data connection.
			Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
		}
	}
	
	private void handleTransfersSent(boolean aSucceded) {
		// On failure nothing happens here; the alert comes from the caller and the pending
		// transfers stay in the engine so the user can try again.
		if (aSucceded) {
			// Update the game engine as if the transfers have been confirmed.
			FiTGameEngine.getInstance(mContext).transfersCommited(true);
			// Send a request to get the data for the main team.
			LoadManager.getInstance().dataForURLString(String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID()),true,0);
			TeamManager.getInstance().resetNormal();
		
			Intent intent = new Intent(ScheduledTransfersActivity.this,FiTHomeScreen.class);
			// CLEAR_TOP removes activities above an existing home screen instead of stacking a new
			// one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	
	public void buyPlayerPressed(View aView) {
		// The view tag must hold an Integer row index into pendingTransfers; a missing tag makes
		// the unboxing cast throw.
		int buttonTag = (Integer)aView.getTag();
		FiTGameEngine aEngine = FiTGameEngine.getInstance(mContext);
		// The engine's active transfer is set to this row before the player list opens.
		aEngine.setActiveTransfer(buttonTag);
		// Start the player list view screen to get a replacement player.
		Intent intent = new Intent(ScheduledTransfersActivity.this,PlayerListActivity.class);
		intent.putExtra("fromTransfers", true);
		TransferModel aActiveTransfer = aEngine.pendingTransfers.get(buttonTag);
		// When the transfer carries team ids they are passed to the player list; otherwise no
		// teamids extra is sent.
		if (aActiveTransfer.getTeamids() != null) {
			intent.putStringArrayListExtra("teamids", aActiveTransfer.getTeamids());
		}
		startActivity(intent);
	}
	
	public void sellPlayerPressed(View aView) {
		int buttonTag = (Integer)aView.getTag();
		FiTGameEngine aEngine = FiTGameEngine.getInstance(mContext);
		// The active transfer is set to this row before the current team screen starts.
		aEngine.setActiveTransfer(buttonTag);
		// Start the current team screen to pick the player to sell.
		Intent intent = new Intent(ScheduledTransfersActivity.this,CurrentTeamActivity.class);
		startActivity(intent);
	}

	public void cancelTransferPressed(View aView) {
		int aTag = (Integer)aView.getTag();
		FiTGameEngine.getInstance(mContext).deleteTransferAtIndex(aTag);
		// The refresh rebuilds the list, so the removed row disappears and the padding may add an
		// empty slot in its place.
		updateView();
	}
	
	public void nowTransferPressed(View aView) {
		// In pre-season the user must first accept a dialog. On accept, pending transfers are
		// dropped, team picking starts from teamWithTransfersIncluded(), this screen closes and
		// the pick screen opens in update mode.
		if (FiTGameEngine.getInstance(mContext).isPreSeason) {
			// If it is preseason we use the pre season transfer system.
			Utils.customAlert(mContext, mContext.getString(R.string.youcanmakeunlimitedchangestoyourlineupuntilthenextmatchstarts), mContext.getString(R.string.ok), null,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FiTGameEngine aEngine = FiTGameEngine.getInstance(mContext);
					aEngine.transfersCommited(false);
					aEngine.startPickingNewTeam(aEngine.teamWithTransfersIncluded());
					// Change view to pick new team.
					finish();
					Intent intent = new Intent(mContext, PickiTeam.class);
					intent.putExtra("updatingTeam", true);
					mContext.startActivity(intent);
				}
			});
		}
		else {
			// Outside pre-season a new transfer starts in the engine with no preset values and
			// ENoView.
			FiTGameEngine.getInstance(mContext).startNewTransfer(null, null, null, null, FiTGameEngine.GameEngineViews.ENoView);
		}
	}
	
	public void scheduleTransferPressed(View aView) {
		// Start the fixture selector screen.
		Intent intent = new Intent(ScheduledTransfersActivity.this,FixtureSelectorActivity.class);
		startActivity(intent);
	}
}

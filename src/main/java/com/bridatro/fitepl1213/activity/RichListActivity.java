/*
 * Shows a competition's rich list with two tabs, current standings and previous winners. onCreate
 * reads the overall competition brief from the shared FiTState, loads its banner at screen width,
 * and starts a background task. That task fetches the data and builds both list adapters, and
 * onPostExecute then shows either the current adapter or an error dialog. The isCurrent flag
 * decides which adapter is shown and whether a row tap opens a team screen. Static FiTState flags
 * carry navigation state to and from other screens.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.adapters.RichListCurrentAdapter;
import com.bridatro.fitepl1213.adapters.RichListWinnerAdapter;
import com.bridatro.fitepl1213.model.CompetitionChampionship;
import com.bridatro.fitepl1213.model.CompetitionManager;
import com.bridatro.fitepl1213.model.CompetitionPageData;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.List;

public class RichListActivity extends ListActivity {
	/**
	 * Taken from FiTState in onCreate. Its compId drives the data load, and its two image URLs
	 * drive the banner and the full-size image.
	 */
	private CompetitionPageData.CompBrief compDict;
	private ImageView banner;

	private List<CompetitionChampionship.Current> currentList;
	private List<CompetitionChampionship.Winner> winnerList;
	
	private RichListCurrentAdapter adapterCurrent;
	private RichListWinnerAdapter adapterWinner;
	
	/**
	 * True while the current tab is shown. The tab handlers flip it, and list clicks act only
	 * while it is true.
	 */
	private boolean isCurrent = true;
	
	private Dialog dialogLoading;
	
	/**
	 * Kept in a field so the loading dialog's cancel listener can cancel this same task.
	 */
	private LoadDataAsyncTask loadDataTask = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Logs a page view each time the screen comes back to the foreground, not only on first
		// creation.
		GAntTracker.trackPage("/Android_EPLRichList");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_rich_list);		
		
		// FiTState must already hold the overall competition here, because its fields are read
		// directly below and in selectBanner.
		compDict = FiTState.getInstance().getOverallCompetition();
		
		// Banner
		banner = (ImageView) findViewById(R.id.img_rich_list_bar);
		String url = compDict.bannerImage;
		// An empty URL skips the load and leaves the ImageView as the layout defines it.
		if (url.length() > 0) {
			Display display = getWindowManager().getDefaultDisplay();
			@SuppressWarnings("deprecation")
			int width  = display.getWidth();
			
			AQuery aQuery = new AQuery(banner);			
			// Turns off the memory cache and keeps the file cache. The screen width is passed as
			// the target width so the bitmap is downsampled, and 0 means no fallback image.
			aQuery.id(banner.getId()).image(url, false, true, width, 0);
		}
		
		// Reset here so the flag only reads true after a team row in this list is tapped.
		FiTState.IS_OTHER_TEAM_FROM_RICH_LIST = false;
		loadDataTask = new LoadDataAsyncTask();
		loadDataTask.execute();
	}
	
	/**
	 * Opens the full-size image in BannerActivity. If fullImage is empty, the tap does nothing.
	 */
	public void selectBanner(View v) {
		String url = compDict.fullImage;
		if (url.length() > 0) {
			Intent intent = new Intent(this, BannerActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows on the winners tab ignore taps, so only current-standings rows map to a team id.
		if (isCurrent) {
			CompetitionChampionship.Current current = (CompetitionChampionship.Current) l.getAdapter().getItem(position);
			FiTState.ID_TEAM_SELECTED = current.teamId;
			FiTState.IS_OTHER_TEAM_FROM_RICH_LIST = true;
			// This screen finishes before the team screen starts, so it is not on the back stack.
			// The flag set above tells later code the team came from this list.
			finish();
			startActivity(new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class));
		}
	}
	
	public void current(View v) {
		// The guard makes a tap on the already-active tab do nothing. Both tab handlers swap the
		// button backgrounds, the subtitle image and the adapter together.
		if (!isCurrent) {
			Button currentBtn = (Button) findViewById(R.id.btn_rich_list_current);
			Button prevWin = (Button) findViewById(R.id.btn_rich_list_previous_winners);
			
			currentBtn.setBackgroundResource(R.drawable.tabs_2_current_left);
			prevWin.setBackgroundResource(R.drawable.tabs_2_previouswinners_right_off);
			
			ImageView grySubtitle = (ImageView) findViewById(R.id.img_rich_list_grey_subtitle);
			grySubtitle.setImageResource(R.drawable.greysubtitlebar_pt_v4);
			
			isCurrent = true;
			setListAdapter(adapterCurrent);
		}
	}

	public void previousWinners(View v) {
		if	(isCurrent) {
			Button currentBtn = (Button) findViewById(R.id.btn_rich_list_current);
			Button prevWin = (Button) findViewById(R.id.btn_rich_list_previous_winners);
			
			currentBtn.setBackgroundResource(R.drawable.tabs_2_current_left_off);
			prevWin.setBackgroundResource(R.drawable.tabs_2_previouswinners_right);
			
			ImageView grySubtitle = (ImageView) findViewById(R.id.img_rich_list_grey_subtitle);
			grySubtitle.setImageResource(R.drawable.greysubtitlebar_pt_v16);
			
			isCurrent = false;
			setListAdapter(adapterWinner);
		}
	}
	
	/**
	 * Builds a one-button message dialog that the OK button or a back press dismisses.
	 */
	public void showDialog(String text) {
		final Dialog dialogInvalid = new Dialog(this, R.style.NewDialog);
    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
    	TextView textView = (TextView) view.findViewById(R.id.general_dialog_text);
    	textView.setText(text);
    	Button okB = (Button) view.findViewById(R.id.btn_dialog_alertbox_base_ok);
    	okB.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialogInvalid.dismiss();
			}
		});
    	dialogInvalid.setContentView(view);
      	dialogInvalid.setCancelable(true);
		dialogInvalid.show();
	}	
	
	// Load data task
	private class LoadDataAsyncTask extends AsyncTask<String, Object, Void>	{

		/**
		 * Set by doInBackground and read by onPostExecute to choose between showing the list and
		 * showing a message.
		 */
		ClientError err;
		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(RichListActivity.this, R.style.NewDialog);
			View view  = LayoutInflater.from(RichListActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(view);
			dialogLoading.setCancelable(true);
			dialogLoading.setCancelable(true);
			// Cancelling with back closes the dialog and cancels the task without interrupting it.
			// AsyncTask then skips onPostExecute, so no adapter is set.
			dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					dialogLoading.dismiss();
					loadDataTask.cancel(false);
				}
			});
			dialogLoading.show();			
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				// Fetches the standings for compId first, then reads the championship lists from
				// CompetitionManager for the same id. If either call throws, the adapters stay
				// unbuilt and err records which failure it was.
				ClientOperation.getInstance().getStandings(compDict.compId);
				
				CompetitionChampionship comp = CompetitionManager.getInsatnce().getCompetitionChampionList(compDict.compId);
				currentList = comp.current;
				winnerList = comp.winner;
				
				adapterCurrent = new RichListCurrentAdapter(RichListActivity.this, currentList);
				adapterWinner = new RichListWinnerAdapter(RichListActivity.this, winnerList);
				err = ClientError.NO_ERROR;
			}
			catch (FiTConnectionExeption exeption) {
				err = ClientError.CONNECTION_ERROR;
			}
			catch (FiTWrongServerResponce responce) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Each error case shows its own message dialog, and the loading dialog is dismissed
			// afterwards in every case.
			switch (err) {
			case NO_ERROR:
				setListAdapter(adapterCurrent);
				break;
			case CONNECTION_ERROR:
				showDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
				break;
			case WRONG_SERVER_RESPONCE:
				showDialog(getString(R.string.invalidserverresponse));
				break;
			}
			dialogLoading.dismiss();
		}		
	}
	
	@Override
	public void onBackPressed() {
		// Back always closes this screen. When the screen was reached from the newsfeed, the
		// newsfeed screen is started again and the flag is cleared so a later back does not repeat
		// this.
		finish();
		if (FiTState.IS_ACTIVITY_FROM_NEWSFEED) {
			startActivity(new Intent(this, NewsfeedActivity.class));
			FiTState.IS_ACTIVITY_FROM_NEWSFEED = false;
		}
	}
}

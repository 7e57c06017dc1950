/*
 * First-run screen that lets the user create, join or skip a mini league. Create and join record
 * the choice in needToDo and start LoadDataAsyncTask. That task fetches competitions off the main
 * thread behind a loading dialog and turns the outcome into a ClientError. On success,
 * startNextActivity opens the screen that matches needToDo; on failure, an error dialog is shown.
 * Skip goes straight to the home screen, each exit sets FiTState flags first, and Back does
 * nothing.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.model.CompetitionPageData;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

public class MiniLeagueFirstRunActivity extends Activity {
	/**
	 * Dialog id handled by onCreateDialog, which builds a non-cancelable alert whose OK button
	 * cancels it.
	 */
	static final int DIALOG_SUCCESSFUL = 0;
	private String showPromo;
	
	private static final int NEED_JOIN = 1;
	private static final int NEED_CREATE = 2;
	/**
	 * Set by create or join before the task starts and read later by startNextActivity; it stays 0
	 * until one of them runs.
	 */
	private int needToDo;

    @Override
	protected void onResume() {
    	super.onResume();
    	// Runs on every resume, so a page view is tracked each time the screen returns to the
    	// front.
    	GAntTracker.trackPage("/Android_EPLFirstRunMiniLeague");
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_mini_league_first_run);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog alert = null;
        switch (id) {
        case DIALOG_SUCCESSFUL:
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setMessage(getString(R.string.dialog_successful_messege))
                 .setCancelable(false)
                 .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                      }
                 });
          alert = builder.create();
          break;
        }
        return alert;
    }
    
    public void create(View v) {
		needToDo = NEED_CREATE;
		new LoadDataAsyncTask().execute();
    }
    
    public void join(View v) {
    	needToDo = NEED_JOIN;
		new LoadDataAsyncTask().execute();
	}
    
    /**
     * onPostExecute decides only by err, not by the returned CompetitionPageData.
     */
    public class LoadDataAsyncTask extends AsyncTask<Void, Object, CompetitionPageData> {
		
		private ClientError err;
		private Dialog dialogLoading;

		@Override
		protected void onPreExecute() {
			dialogLoading = new Dialog(MiniLeagueFirstRunActivity.this, R.style.NewDialog);
			View view = LayoutInflater.from(MiniLeagueFirstRunActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
			dialogLoading.setContentView(view);
			// Not cancelable, so the user cannot dismiss it while the fetch is running.
			dialogLoading.setCancelable(false);
			dialogLoading.show();
		}

		@Override
		protected CompetitionPageData doInBackground(Void... params) {
			CompetitionPageData compPageData = null;
			try {
				
				// Each of the two exception types maps to its own ClientError; err is written here
				// on the worker thread and read in onPostExecute on the main thread.
				ClientOperation.getInstance().getCompetitions(false);
				err = ClientError.NO_ERROR;
			} catch (FiTConnectionExeption e) {
				err = ClientError.CONNECTION_ERROR;
			} catch (FiTWrongServerResponce e) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			return compPageData;
		}

		@Override
		protected void onPostExecute(CompetitionPageData result) {
			// Each error shows a message, then the loading dialog is closed.
			switch (err) {
			case NO_ERROR:
				startNextActivity();
				break;
			
			case CONNECTION_ERROR:
				showErrorDialog(getString(R.string.dialog_internet_connection_error_message));
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
				break;

			case WRONG_SERVER_RESPONCE:
				showErrorDialog(getString(R.string.invalidserverresponse));
				break;
			}
			// This runs for every err value, so the loading dialog also closes after a successful
			// start of the next screen.
			dialogLoading.dismiss();
		}
	}

	private void startNextActivity() {
		// finish only marks this activity to close, so the flag and startActivity below still take
		// effect.
		finish();
		FiTState.IS_MINI_LEAGUE_FIRST_RUN = true;
		switch (needToDo) {
		case NEED_JOIN:
			// Only the join path sets IS_JOIN_TO_MINILEAGUE before opening the league list; create
			// opens its own screen without it.
			FiTState.IS_JOIN_TO_MINILEAGUE = true;
			startActivity(new Intent(this, ViewMiniLeaguesActivity.class));
			break;
		
		case NEED_CREATE:
			startActivity(new Intent(this, CreateMiniLeagueActivity.class));
			break;

		default:
			// Any other value, such as the initial 0, throws.
			throw new IllegalStateException("Illegal value of needToDo variable = " + needToDo);
		}
	}

	public void skip(View v) {
		finish();
		// Skip clears the first-run flag and sets JUST_CREATED_NEW_ITEAM before going to the home
		// screen.
		FiTState.IS_MINI_LEAGUE_FIRST_RUN = false;
		FiTState.JUST_CREATED_NEW_ITEAM = true;
		final Intent i = new Intent(this, FiTHomeScreen.class);
		startActivity(i);
    }
    
    @Override
    public void onBackPressed() {
    	// Back is disabled on this screen; the user must create, join or skip.
    }
    /**
     * Builds the general dialog with the given text; both its OK button and Back close it, since
     * it is cancelable.
     */
    public void showErrorDialog(String text) {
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
}

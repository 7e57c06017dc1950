/*
 * Shows the standings of one credit competition, whose id arrives as the "compid" intent extra.
 * Each onResume starts a LoadDataAsyncTask that fetches the competition in the background, stores
 * it in data and, on success, fills the title and the team list, while failures show an error
 * dialog. Tapping a team opens either the user's own team screen or a head-to-head screen for that
 * team. prizes() opens the prize dialog once data has been loaded.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.adapters.CreditCompStandingsAdapter;
import com.bridatro.fitepl1213.model.CompetitionManager;
import com.bridatro.fitepl1213.model.CreditComp;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

public class CreditCompStandingsActivity extends ListActivity {
	
	/**
	 * Stays 0 when the intent has no "compid" extra, since onCreate assigns it only when that key
	 * is present.
	 */
	private int	compId;
	/**
	 * Null until the first successful load; prizes() checks it, and onPreExecute uses it to decide
	 * on the loading dialog.
	 */
	private CreditComp data;

	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {

        private Dialog dialogLoading;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background work completes.
         */
        ClientError err;

    	protected void onPreExecute() {
            // only show the loading dialog on the first load
            if (data == null) {
	    		dialogLoading = new Dialog(CreditCompStandingsActivity.this, R.style.NewDialog);
	            View view = LayoutInflater.from(CreditCompStandingsActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
	            dialogLoading.setContentView(view);
	            dialogLoading.setCancelable(false);
	            dialogLoading.show();
            } else {
            	dialogLoading = null;
            }

    	}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The fetch has to come first; the competition is then read back from
				// CompetitionManager by the same id.
				ClientOperation.getInstance().getCreditComp(compId);
				
				data = CompetitionManager.getInsatnce().getCreditComp(compId);
				err = ClientError.NO_ERROR;
				
			} catch(FiTConnectionExeption exeption) {
				err = ClientError.CONNECTION_ERROR;
			} catch(FiTWrongServerResponce responce) {
				err = ClientError.WRONG_SERVER_RESPONCE;
			} catch(NullPointerException e) {
				e.printStackTrace();
				err = ClientError.WRONG_SERVER_RESPONCE;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			switch(err) {
				case NO_ERROR:
					updateDisplay();
					updateList();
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
			
		    // This final check dismisses the loading dialog for every outcome, including success
		    // and a bad response, which the switch leaves open.
		    if (dialogLoading != null) {
		    	dialogLoading.dismiss();
		    }

		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_credit_comp_standings);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("compid")) {
				compId = bundle.getInt("compid");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		GAntTracker.trackPage("/Android_EPLCreditCompetitionStandings");
		
		// A new task runs on every resume, so coming back from a team screen reloads the standings
		// without showing the loading dialog.
		LoadDataAsyncTask task = new LoadDataAsyncTask();
	    task.execute();
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	
    	CreditComp.TeamBrief team = (CreditComp.TeamBrief) l.getAdapter().getItem(position);
    	
    	// The user's own team opens its own screen; any other team is handed over through the
    	// static FiTState.ID_TEAM_SELECTED, not an intent extra, before the head-to-head screen
    	// opens.
    	if( TeamManager.getInstance().getCurrentUserTeamId() == team.teamId ) {
    		Intent intent = new Intent(CreditCompStandingsActivity.this, ITeamSummaryPlayersTransfersActivity.class);
    	    startActivity(intent);
    	} else {
    		FiTState.ID_TEAM_SELECTED = team.teamId;
    		Intent intent = new Intent(CreditCompStandingsActivity.this, ITeamSummaryPlayersTransfersH2HActivity.class);
    	    startActivity(intent);
    	}
    }
    
    public void prizes( View v ) {
    	    	
    	// Does nothing until the first load has filled data.
    	if( data != null ) {
    		CreditCompPrizesDialog creditCompPrizesDialog = new CreditCompPrizesDialog(this, data.comp.prizes );
    		creditCompPrizesDialog.show();
    	}
    	
    }

    /**
     * Builds a cancelable message dialog whose single OK button dismisses it; both load-error
     * cases use it.
     */
    public void showDialog( String text ) {  
        
    	final Dialog dialogInvalid = new Dialog(CreditCompStandingsActivity.this, R.style.NewDialog);
    	
    	View view = LayoutInflater.from(this).inflate(R.layout.dialog_general, null);
    	
        TextView textView = (TextView) view.findViewById(R.id.general_dialog_text);
        textView.setText(text);
        
        Button okB = (Button)view.findViewById(R.id.btn_dialog_alertbox_base_ok);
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
    
	private void updateDisplay() {
		
		if( data.comp.name != null ) {
			TextView name = (TextView) this.findViewById(R.id.text_cc_standings_name);
			name.setText(data.comp.name);
		}
	}
	
	private void updateList() {
		
    	// A new adapter over data.teams is built on each successful load, replacing the previous
    	// list contents.
    	CreditCompStandingsAdapter adapter  = new CreditCompStandingsAdapter(this, data.teams);
		setListAdapter(adapter);
	}
}

/*
 * Lists the user's weekly or monthly credit competitions under three tabs, current, upcoming and
 * previous, beneath a summary of the user's team. onResume runs LoadDataAsyncTask, which fetches
 * the page for type, caches it in data and fills the header and the active tab's list, and tab
 * clicks only rebind from that cache. Tapping a joined competition opens its standings, and an
 * open unjoined one shows an entry dialog. enterCreditComp posts a join request, and setResponse
 * handles the reply by reloading and opening standings on success, or by offering the credit
 * store, whose RESULT_OK return retries the entry.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapters.CreditCompsAdapter;
import com.bridatro.fitepl1213.model.CompetitionManager;
import com.bridatro.fitepl1213.model.CreditCompsPageData;
import com.bridatro.fitepl1213.webclient.AQueryResponseListener;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditCompetitionsActivity extends ListActivity implements AQueryResponseListener {
	
	/**
	 * Set in onCreate to "m" when the "type" extra equals "Monthly" and to "w" for any other
	 * value; stays null when the extra is absent.
	 */
	private String type;
	private CreditCompsPageData data;

	private enum ActiveScreen {
		CURRENT,
		UPCOMING,
		PREVIOUS
	}
	
	/**
	 * Starts at CURRENT and decides which of data's three lists updateList binds.
	 */
	private ActiveScreen state;

	private class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {

        private Dialog dialogLoading;
        ClientError err;

    	protected void onPreExecute() {
            // only show the loading dialog on the first load
            if (data == null) {
	    		dialogLoading = new Dialog(CreditCompetitionsActivity.this, R.style.NewDialog);
	            View view = LayoutInflater.from(CreditCompetitionsActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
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
				// refresh is read here on the background thread; it is true only for the reload
				// started after a successful entry.
				ClientOperation.getInstance().getCreditComps(type,refresh);
				
				data = CompetitionManager.getInsatnce().getCreditCompPageData(type);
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
			
		    if (dialogLoading != null) {
		    	dialogLoading.dismiss();
		    }
		    
		    // Reset after every outcome, so only the single reload that follows a successful join
		    // passes true to getCreditComps.
		    refresh = false;

		}
		
	}
	/**
	 * Declared after the inner class but shared with it; setResponse sets it just before starting
	 * that reload.
	 */
	private boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_credit_comps);
		
	    ImageView subtitle = (ImageView)findViewById(R.id.img_cc_subtitle);

	    state = ActiveScreen.CURRENT;

		// analyze input params
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("type")) {
				if( bundle.getString("type").equals("Monthly") ) {
					type = "m";
					subtitle.setImageResource(R.drawable.subtitle_monthly);
				} else {
					// Any value other than "Monthly", such as "Weekly", selects the weekly type
					// and subtitle.
					type = "w";
					subtitle.setImageResource(R.drawable.subtitle_weekly);
				}
			}
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
		GAntTracker.trackPage("/Android_EPLCreditCompetitions");
		
		LoadDataAsyncTask task = new LoadDataAsyncTask();
	    task.execute();
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
	    	    
    	CreditCompsPageData.CreditCompSummary selectedComp = (CreditCompsPageData.CreditCompSummary) getListView().getItemAtPosition(position);
	    
	    // Members go to the standings for that competition id; non-members get the entry dialog
	    // only while isClosed is false, and tapping a closed competition they never joined does
	    // nothing.
	    if( selectedComp.isMember ) {
	    	
	    	Intent intent = new Intent(CreditCompetitionsActivity.this, CreditCompStandingsActivity.class);
	    	intent.putExtra("compid", selectedComp.creditCompId);
	        startActivity(intent);
	    	
	    } else if( selectedComp.isClosed == false ) {
	    	
	    	CreditCompEntryDialog creditCompEntryDialog = new CreditCompEntryDialog(CreditCompetitionsActivity.this, selectedComp);
	    	creditCompEntryDialog.show();
	    	    	    		
	    }
    }
    
	/**
	 * Remembers the competition being joined, so the success reply can open its standings and a
	 * return from the credit store can repeat the same request.
	 */
	private int enteredCompId;

	/**
	 * Shows a loading dialog that setResponse later dismisses, then posts the session id and the
	 * competition id as a string; the reply comes back through setResponse tagged
	 * kAddCreditCompTeam.
	 */
	public void enterCreditComp( int compId ) {
		
		enteredCompId = compId;
		
		mLoadingDialog = Utils.ShowLoadingDialog(this);
        HashMap<String, Object> params = new HashMap<String, Object>();        
        params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
        params.put("creditcompid", String.valueOf(compId));

        ClientOperation.getInstance().AQueryPostRequestForJSONObject(this, this, "https://api.footballgame.example/public/v1.0/addCreditCompTeam", params, FiTConfig.REQUEST_ID.kAddCreditCompTeam);		
	}
	
	private void updateDisplay() {
		
		// The header is filled only when the page data includes a team; otherwise the views keep
		// whatever they already show.
		if( data.team != null ) {

			ImageView iTeamBadge = (ImageView) this.findViewById(R.id.img_iteam_badge);
			TextView iTeamName = (TextView) this.findViewById(R.id.text_iteam_name);
			TextView mgrName = (TextView) this.findViewById(R.id.text_mgr_name);
			TextView totalPoints = (TextView) this.findViewById(R.id.text_total_points);
			TextView pointsThisWeek = (TextView) this.findViewById(R.id.text_points_this_week);
			TextView transUsed = (TextView) this.findViewById(R.id.text_iteam_trans_used);
			TextView bank = (TextView) this.findViewById(R.id.text_bank);
			
			   
	        // Builds the medium badge's drawable name from badgeId and looks it up by reflection
	        // as a static field of R.drawable; if there is no such field, the exception is dropped
	        // and the badge image stays unchanged.
	        String s1 = Utils.generateBadgeName(data.team.badgeId, FiTConfig.Badge_Size.kMedium);
			int textureId;
			// look up the badge drawable by its generated resource name
			try {
				textureId = R.drawable.class.getField(s1).getInt(null);
				Drawable drawable = getResources().getDrawable(textureId);
				iTeamBadge.setImageDrawable(drawable);
			} catch (Exception e) {
			}

			iTeamName.setText(data.team.teamName);
			mgrName.setText(data.team.managerFirstName + " " + data.team.managerLastName);
			totalPoints.setText( String.valueOf( data.team.points ) );
			pointsThisWeek.setText( String.valueOf( data.team.pointsThisWeek ) );
			transUsed.setText( data.team.transfersUsed );
			// The budget text is the prefix string, the raw bank value and the suffix string
			// joined with no extra spacing.
			bank.setText( getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
			+ String.valueOf(data.team.bank)
			+ getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));
		}
	}
	
	private void updateList() {
		
		// Guards against tab clicks that arrive before the first load has filled data.
		if (data == null) {
			return;
		}
		// Each case builds a fresh adapter over one of the three cached lists, so switching tabs
		// needs no network call.
		switch(state) {
		   
		   case CURRENT:
		    	ArrayList<CreditCompsPageData.CreditCompSummary> current = data.current;
		    	CreditCompsAdapter adapter  = new CreditCompsAdapter(this, current);
				setListAdapter(adapter);
		        break;
		       
		   case UPCOMING:
		    	ArrayList<CreditCompsPageData.CreditCompSummary> upcoming = data.upcoming;
		    	CreditCompsAdapter adapter2  = new CreditCompsAdapter(this, upcoming);
				setListAdapter(adapter2);
		    	break;
		   
		   case PREVIOUS:
		    	ArrayList<CreditCompsPageData.CreditCompSummary> previous = data.previous;
		    	CreditCompsAdapter adapter3  = new CreditCompsAdapter(this, previous);
				setListAdapter(adapter3);
		    	break;
		}
	}
	
    public void onCurrentTabClick( View v) {
    	// Ignores taps on the tab already shown; otherwise it highlights this tab, sets the other
    	// two to their off images and rebinds the list.
    	if( state != ActiveScreen.CURRENT )	{
    		
    		findViewById(R.id.btn_tab_current).setBackgroundResource(R.drawable.tabs_3_current);
    		findViewById(R.id.btn_tab_upcoming).setBackgroundResource(R.drawable.tabs_3_upcoming_off);
    		findViewById(R.id.btn_tab_previous).setBackgroundResource(R.drawable.tabs_3_previous_off);
    		state = ActiveScreen.CURRENT;
        	updateList();
    	}
    }

    public void onUpcomingTabClick( View v) {
    	// Same pattern as the current tab, with upcoming highlighted.
    	if( state != ActiveScreen.UPCOMING )	{
    		
    		findViewById(R.id.btn_tab_current).setBackgroundResource(R.drawable.tabs_3_current_off);
    		findViewById(R.id.btn_tab_upcoming).setBackgroundResource(R.drawable.tabs_3_upcoming);
    		findViewById(R.id.btn_tab_previous).setBackgroundResource(R.drawable.tabs_3_previous_off);
    		state = ActiveScreen.UPCOMING;
        	updateList();
    	}
    }

    public void onPreviousTabClick( View v) {
    	
    	// Same pattern again, with previous highlighted.
    	if( state != ActiveScreen.PREVIOUS )	{
    		
    		findViewById(R.id.btn_tab_current).setBackgroundResource(R.drawable.tabs_3_current_off);
    		findViewById(R.id.btn_tab_upcoming).setBackgroundResource(R.drawable.tabs_3_upcoming_off);
    		findViewById(R.id.btn_tab_previous).setBackgroundResource(R.drawable.tabs_3_previous);
    		state = ActiveScreen.PREVIOUS;
        	updateList();
    	}
    }

    /**
     * Builds a cancelable message dialog whose single OK button dismisses it; both load-error
     * cases use it.
     */
    public void showDialog( String text ) {  
        
    	final Dialog dialogInvalid = new Dialog(CreditCompetitionsActivity.this, R.style.NewDialog);
    	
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

    /**
     * Shown by enterCreditComp and dismissed as the first step of setResponse.
     */
    private Dialog mLoadingDialog;
    /**
     * Built for response code 6; onDialogOk and onDialogCancel dismiss it.
     */
    private Dialog mQueryDialog;
    /**
     * Used for every response code other than 6 and closed by onMsgDialogOk.
     */
    private Dialog mMsgDialog;
	
    // Dialog buttons: on Cancel pressed
    public void onDialogCancel(View v) {
        mQueryDialog.dismiss();
    }
    
    /**
     * Set only by a code 6 reply and cleared when onDialogOk acts on it, so OK opens the store
     * once per such reply.
     */
    private boolean needMoreCredits;

    public void onDialogOk(View v) {
        mQueryDialog.dismiss();
        if( needMoreCredits ) {
            needMoreCredits = false;
            Intent i = new Intent(this, StoreCreditsActivity.class);
            i.setAction("AddCredits");
            // REQ_ADD_CREDITS ties the store's result back to onActivityResult, which retries the
            // entry.
            startActivityForResult(i, REQ_ADD_CREDITS);
        }
    }

    private final static int REQ_ADD_CREDITS = 2;
    
    // On Ok pressed
    public void onMsgDialogOk(View v) {
        mMsgDialog.dismiss();
    }

	@Override
	public void setResponse(JSONArray response, FiTConfig.REQUEST_ID requestId) {
		
	}

	@Override
	public void setResponse(JSONObject response, FiTConfig.REQUEST_ID requestId) {

        
        // Dismissed before the null check, so a null response ends the request with no message
        // shown.
        mLoadingDialog.dismiss();
        if (response != null) {
            try {
                int responseCode = response.getInt("responsecode");

                // 6: not enough credits, offer to buy more
            	if( responseCode == 6 ) {
                    needMoreCredits = true;
                    mQueryDialog = Utils.showQueryDialog(this, response.getString("description"));
            	} else {
                    mMsgDialog = Utils.showMesageDialog(this, response.getString("description"));
                    // Code 0 means the join succeeded: the page reloads with refresh set to true,
                    // and the joined competition's standings open straight away.
                    if( responseCode == 0 ) {
                    	refresh = true;
                		LoadDataAsyncTask task = new LoadDataAsyncTask();
                	    task.execute();
                	    
            			Intent intent = new Intent(CreditCompetitionsActivity.this, CreditCompStandingsActivity.class);
            			intent.putExtra("compid", enteredCompId);
            		    startActivity(intent);
                    }
            	}
            } catch (JSONException e) {
                // A reply without responsecode or description shows no message dialog; only the
                // stack trace is printed.
                e.printStackTrace();
            }
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_OK return from the store repeats enterCreditComp with the saved id; any
        // other result makes no further entry attempt.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQ_ADD_CREDITS:
                    enterCreditComp(enteredCompId);
                    break;
                default:break;
            }
        }

    }
    
}

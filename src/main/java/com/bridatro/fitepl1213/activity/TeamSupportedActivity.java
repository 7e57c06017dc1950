/*
 * Two-level picker that first shows the supported competitions, then the teams of a tapped
 * competition, and returns the tapped team's uuid and name as the result. currentState decides
 * which list, title and back-button visibility updateUiForCurrentState shows. Data comes from
 * LoadManager either at once or through "loadmanagerloadeddata" broadcasts, which are routed by
 * URL to handleCompetitionData or handleTeamsData. Each handler refreshes the screen only while
 * the state still shows its list, so a late response does not replace the other list. A failed
 * teams load drops the screen back to the competition list.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.TeamSupportedAdapter;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.model.TeamSupportedModel;
import com.bridatro.fitepl1213.views.LoadingView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamSupportedActivity extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Declaration order matters: ordinal 0 is the top level, backBtnPressed steps to the previous
     * ordinal, and the back button shows only for ordinals above 0.
     */
    private enum TeamSupportedStates
    {
        eCompetitionsState,
        eTeamsState
    }

    /**
     * Starts from the "favTeamId" extra when one is given and is overwritten when a team is
     * tapped.
     */
    public String favTeamId = "";
    private Context mContext;

    private TeamSupportedStates currentState = TeamSupportedStates.eCompetitionsState;
    private ArrayList<TeamSupportedModel> competitions = new ArrayList<TeamSupportedModel>();
    private ArrayList<TeamSupportedModel> teams = new ArrayList<>();

    /**
     * URL of the latest teams request; the receiver routes only broadcasts with this URL to
     * handleTeamsData, so responses for earlier competitions are ignored.
     */
    private String teamsRequestUrl = "";
    /**
     * Set on a competition tap and shown as the title in the teams state.
     */
    private String currentCompName = "";

    private ListView listView;
    private ImageButton backBtn;
    private TextView titleLbl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_team_supported );

        if(getIntent().hasExtra("favTeamId")){
            favTeamId = getIntent().getStringExtra("favTeamId");
        }

        mContext = this;

        listView = (ListView) findViewById(R.id.teamSupportedList);
        backBtn = (ImageButton) findViewById(R.id.teamSupportedBackBtn);
        titleLbl = (TextView) findViewById(R.id.teamSupportedTitleLbl);

        // Fetch supported leagues
        LoadingView.showLoading(mContext, true);
        // Competitions are requested once per activity instance here, while teams are requested on
        // each competition tap.
        String url = FiTConfig.g_getsupportedleagues_url;
        String data = LoadManager.getInstance().dataForURLString(url, false, 3600000);
        // A null return leaves the spinner up until the receiver gets the matching broadcast.
        if(data != null){
            LoadingView.dismissLoading();

            handleCompetitionData(data);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            if(intent.getAction().equals("loadmanagerloadeddata")){
                // The spinner is dismissed for every load broadcast, whichever URL it carries.
                LoadingView.dismissLoading();

                String url = intent.getStringExtra("url");
                // URLs are compared without regard to case, and a URL matching neither request is
                // otherwise ignored. A null "data" extra reaches the handler, which shows a
                // failure alert.
                if(url.equalsIgnoreCase(FiTConfig.g_getsupportedleagues_url)){
                    String data = intent.getStringExtra("data");
                    handleCompetitionData(data);
                }
                else if(url.equalsIgnoreCase(teamsRequestUrl)){
                    String data = intent.getStringExtra("data");
                    handleTeamsData(data);
                }
            }
        }
    };

    private void handleCompetitionData(String data)
    {
        // Expects {"responsecode":0,"data":{"leagues":[...]}}. A missing responsecode defaults to
        // 5, so the server's description is shown instead. A missing "data" or "leagues" key
        // throws and ends in the failure alert.
        if ( data != null )
        {
            try
            {
                final JSONObject jObj = new JSONObject(data);

                int responseCode = jObj.optInt("responsecode", 5);
                if (responseCode == 0)
                {
                    // A new list is assigned rather than the old one cleared, so the adapter
                    // currently on screen keeps its own list until updateUiForCurrentState sets a
                    // new adapter. If an element fails to parse, competitions keeps the entries
                    // read before it.
                    competitions = new ArrayList<TeamSupportedModel>();

                    JSONArray keyArray = jObj.getJSONObject("data").getJSONArray("leagues");
                    for (int i = 0; i < keyArray.length(); i++)
                    {
                        TeamSupportedModel compModel = new TeamSupportedModel(keyArray.getJSONObject(i));
                        competitions.add(compModel);
                    }

                    // Competitions are stored even while teams are shown, but the list is only
                    // redrawn when it is the visible one.
                    if(currentState == TeamSupportedStates.eCompetitionsState) {
                        updateUiForCurrentState();
                    }
                }
                else
                {
                    Utils.showSimpleDialog( mContext, jObj.optString("description","") );
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

                Utils.simpleAlert(mContext, getString(R.string.vc_teamsupported_msg_failedtogetcompetitions));
            }
        }
        else
        {
            Utils.simpleAlert( mContext, getString(R.string.vc_teamsupported_msg_failedtogetcompetitions) );
        }
    }

    private void handleTeamsData(String data)
    {
        if ( data != null )
        {
            try
            {
                final JSONObject jObj = new JSONObject(data);

                int responseCode = jObj.optInt("responsecode", 5);
                if (responseCode == 0)
                {
                    // Same reasoning as for competitions: replacing the list leaves the visible
                    // adapter untouched until the redraw below.
                    teams = new ArrayList<TeamSupportedModel>();

                    JSONArray keyArray = jObj.getJSONObject("data").getJSONArray("teams");
                    for (int i = 0; i < keyArray.length(); i++)
                    {
                        TeamSupportedModel teamModel = new TeamSupportedModel(keyArray.getJSONObject(i));
                        // Marks every model built from the teams array as a team.
                        teamModel.setTeam(true);
                        teams.add(teamModel);
                    }

                    if(currentState == TeamSupportedStates.eTeamsState) {
                        updateUiForCurrentState();
                    }
                }
                else
                {
                    Utils.showSimpleDialog( mContext, jObj.optString("description","") );

                    // On a server error, a user waiting on the teams list is sent back to the
                    // competition list instead of being left on an empty one.
                    if(currentState == TeamSupportedStates.eTeamsState) {
                        currentState = TeamSupportedStates.eCompetitionsState;
                        updateUiForCurrentState();
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

                Utils.simpleAlert(mContext, getString(R.string.vc_teamsupported_msg_failedtogetteams));

                // A parse failure takes the same fallback to the competition list as a server
                // error.
                if(currentState == TeamSupportedStates.eTeamsState) {
                    currentState = TeamSupportedStates.eCompetitionsState;
                    updateUiForCurrentState();
                }
            }
        }
        else
        {
            Utils.simpleAlert( mContext, getString(R.string.vc_teamsupported_msg_failedtogetteams) );
        }
    }

    private void getTeamsForComp(String competitionUuid)
    {
        LoadingView.showLoading( mContext, true );

        // The URL is stored before the request, so the receiver can match a broadcast that arrives
        // later.
        teamsRequestUrl = String.format(Locale.getDefault(), FiTConfig.g_getsupportedteams_url, competitionUuid);
        String data = LoadManager.getInstance().dataForURLString(teamsRequestUrl, false, 3600000);
        // A null return leaves the spinner up until the matching broadcast arrives.
        if(data != null){
            LoadingView.dismissLoading();

            handleTeamsData(data);
        }
    }

    private void updateUiForCurrentState()
    {
        // INVISIBLE keeps the button's space in the layout, so the title does not shift between
        // states.
        backBtn.setVisibility(currentState.ordinal() > 0 ? View.VISIBLE : View.INVISIBLE);

        titleLbl.setText( titleForCurrentState() );

        ArrayList<TeamSupportedModel> currentArray = null;
        switch (currentState)
        {
            case eCompetitionsState:
                currentArray = competitions;
                break;
            case eTeamsState:
                currentArray = teams;
                break;
        }

        if ( currentArray != null )
        {
            listView.setOnItemClickListener(this);
            // A new adapter is built on each call, so the list only changes on screen when this
            // method runs.
            listView.setAdapter(new TeamSupportedAdapter(this, currentArray));
        }
    }

    private String titleForCurrentState()
    {
        switch (currentState)
        {
            case eCompetitionsState:
                return getString(R.string.xib_teamsupported_tle_exploreteams);
            case eTeamsState:
                return currentCompName;
        }
        // Needed because javac does not treat a switch over an enum as covering every case.
        return "";
    }

    public void closeBtnPressed(View view)
    {
        finish();
    }

    public void backBtnPressed(View view)
    {
        int cState = currentState.ordinal();

        // Math.max clamps at ordinal 0; for example, from eTeamsState (1) this gives 0, and
        // pressing back again stays at 0.
        currentState = TeamSupportedStates.values()[ Math.max(0, cState-1) ];

        updateUiForCurrentState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if ( currentState == TeamSupportedStates.eCompetitionsState )
        {
            // The size check guards against a position that is past the end of the current list.
            if ( competitions.size() > position )
            {
                currentState = TeamSupportedStates.eTeamsState;

                currentCompName = competitions.get(position).getName();
                // The teams list is emptied and the screen redrawn before the request, so the
                // competition name shows over an empty list while teams load.
                teams = new ArrayList<TeamSupportedModel>();
                updateUiForCurrentState();
                getTeamsForComp( competitions.get(position).getUuid() );
            }
        }
        else if ( currentState == TeamSupportedStates.eTeamsState )
        {
            if ( teams.size() > position )
            {
                favTeamId = teams.get(position).getUuid();
                String favTeamName = teams.get(position).getName();

                Intent localIntent = new Intent();
                // The caller reads the result through the "favTeamId" and "favTeamName" extras.
                localIntent.putExtra("favTeamId", favTeamId);
                localIntent.putExtra("favTeamName", favTeamName);

                setResult(RESULT_OK, localIntent);

                finish();
            }
        }
    }
}

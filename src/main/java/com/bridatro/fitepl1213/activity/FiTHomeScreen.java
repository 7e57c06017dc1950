/*
 * Home screen activity that shows a grid of navigation buttons, the user's active team summary and
 * the current competition's name and colour slice. It also drives the location permission request,
 * a one-off migration check and the update check. onCreate binds views and asks for permission,
 * onResume registers one receiver for three local broadcast actions and requests the team data,
 * and onPause unregisters it. Team data comes either straight from LoadManager's cache or later
 * through a "loadmanagerloadeddata" broadcast whose url matches requestUrl, and both paths end in
 * dataLoaded. Button taps reach onClick carrying a HomeBtns tag and launch the matching activity.
 */
package com.bridatro.fitepl1213.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.HomeBtnAdapter;
import com.bridatro.fitepl1213.manager.BettingManager;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.manager.ShortlistManager;
import com.bridatro.fitepl1213.manager.UpdateChecker;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class FiTHomeScreen extends Activity implements View.OnClickListener
{
    private static final String TAG = FiTHomeScreen.class.getName();

    private Context      mContext;
    /**
     * URL of the latest active-team request, set by getActivityData; the receiver parses only
     * broadcasts carrying this exact URL, so it stays empty until the first request.
     */
    private String       requestUrl   = "";
    private TextView     mCompName;
    private ImageView    slice;
    /**
     * Null when the server reply has no "userteamid" or before any data is parsed; iTeam() uses
     * this to choose between creating a team and showing the existing one.
     */
    private Team         team;
    private ImageView    iTeamBadge;
    private TextView     iTeamName;
    private TextView     mgrName;
    private TextView     totalPoints;
    private TextView     pointsThisWeek;
    private TextView     transUsed;
    private TextView     bank;

    /**
     * Kept as a field so dataLoaded can refresh the manager button after new team data arrives.
     */
    private RecyclerView.Adapter mAdapter;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int kLocationRequest = 9999;


    /**
     * Reacts only to kLocationRequest and re-checks coarse location permission before calling
     * FiTLocationManager.getInstance(), whose return value is discarded.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults)
    {
        switch ( requestCode )
        {
            case kLocationRequest:
                // Android delivers an empty grantResults when the request is interrupted, so
                // length is checked before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if ( ContextCompat.checkSelfPermission( this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED)
                    {
                        FiTLocationManager.getInstance();
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.l_home_screen );
        // ApplicationContext is initialised before any session or manager call below runs.
        ApplicationContext.getInstance ().init ( getApplicationContext () );

        // A default session is opened from the stored id only when none is open yet, so recreating
        // the activity does not replace a live session.
        if ( SessionManager.getInstance ().getDefaultSessionID () == null )
        {
            SessionManager.getInstance().openDefaultSession ( Utils.RestoreCurrentSessionId (this ) );
        }

        mContext = this;

        RecyclerView rv = findViewById( R.id.homeBtnsRecyclerView );
        mCompName = findViewById(R.id.compName);
        slice = findViewById( R.id.img_slice );
        iTeamBadge = findViewById( R.id.img_iteam_badge );
        iTeamName = findViewById( R.id.text_iteam_name );
        mgrName = findViewById( R.id.text_mgr_name );
        totalPoints = findViewById( R.id.text_total_points );
        pointsThisWeek = findViewById( R.id.text_points_this_week );
        transUsed = findViewById( R.id.text_iteam_trans_used );
        bank = findViewById( R.id.text_bank );

        rv.setHasFixedSize( true );
        GridLayoutManager llm = new GridLayoutManager( this, 3, GridLayoutManager.VERTICAL, false );
        rv.setLayoutManager( llm );
        // subList stops before EMaxStandardButtons (ordinal 12), so the grid holds the twelve
        // constants ETeamButton through EHelpButton; EMaxStandardButtons and EOffersButton are
        // left out.
        mAdapter = new HomeBtnAdapter( this, new ArrayList<>( Arrays.asList(HomeBtns.values()).subList( 0, HomeBtns.EMaxStandardButtons.ordinal() ) ) );
        rv.setAdapter( mAdapter );

        // When the system says a rationale should be shown, a dialog explains it first and its OK
        // button makes the request; otherwise the request is made directly. Either way the answer
        // arrives in onRequestPermissionsResult.
        if ( !Utils.checkLocationPermission( mContext ) )
        {
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.ACCESS_COARSE_LOCATION ) )
            {
                AlertDialog alertDialog = new AlertDialog.Builder( mContext )
                        .setTitle(mContext.getString( R.string.location ) )
                        .setMessage(mContext.getString( R.string.locationexp ) )
                        .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The cast holds because mContext is set to this activity in
                                // onCreate.
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]
                                        {Manifest.permission.ACCESS_COARSE_LOCATION}, kLocationRequest );
                            }
                        } ).create();
                alertDialog.show();
            }
            else
            {
                ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, kLocationRequest );
            }
        }
    }

	
	@Override
    protected void onResume()
    {
		super.onResume ();
		// One receiver is registered under three separate filters; the single unregisterReceiver
		// in onPause removes all three.
		LocalBroadcastManager.getInstance ( this ).registerReceiver ( mMessageReceiver, new IntentFilter ( "loadmanagerloadeddata" ) );
		LocalBroadcastManager.getInstance ( this ).registerReceiver ( mMessageReceiver, new IntentFilter ( "appchanged" ) );
        LocalBroadcastManager.getInstance ( this ).registerReceiver ( mMessageReceiver, new IntentFilter ( "newcompavailable" ) );

		// Starts a data load for the default session before the cached team data is read below.
		LoadManager.getInstance ().beginDataLoad ( SessionManager.getInstance ().getDefaultSessionID () );
		showAppIdentifier ();
        getActivityData ();

        // Neither flag set runs the migration check; "hasmigrated" set with "hasstartedmigration"
        // unset goes straight to the update check; once migration has started, neither runs.
        if ( shouldCheckMigrated() )
        {
            checkMigrated();
        }
		else if ( !Utils.getStoredBooleanKey( this, "hasstartedmigration" ) )
		{
			UpdateChecker.getInstance().checkForUpdates( this );
		}
    }


    /**
     * True only while both stored flags are still false.
     */
    private boolean shouldCheckMigrated()
    {
        return !Utils.getStoredBooleanKey( this, "hasmigrated" )
                &&
                !Utils.getStoredBooleanKey( this, "hasstartedmigration" );
    }


    private void checkMigrated()
    {
        String defaultSessionId = SessionManager.getInstance().getDefaultSessionID();

        // With no default session no request is sent and no loading view is shown.
        if ( defaultSessionId != null )
        {
            LoadingView.showLoading( this, true );
            String getHasMigratedCheckUrl = String.format( Locale.ENGLISH, FiTConfig.g_gethasmigrated_url, defaultSessionId );
            RequestManager.get(getHasMigratedCheckUrl, null, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    // Stays null when parsing fails, and the finally block still hands it on, so
                    // the loading view is always dismissed.
                    JSONObject response = null;

                    try
                    {
                        response = new JSONObject( new String( responseBody ) );
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        handleCheckMigrated( response );
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    // A failed request is handled like an unreadable reply, so both flags stay
                    // unset and the check runs again on the next onResume.
                    handleCheckMigrated( null );
                }
            } );
        }
    }


    /**
     * A "responsecode" of 2 marks migration as started and launches it, 0 marks migration as done
     * and checks for updates, and any other value, or -1 when the key is missing, only dismisses
     * the loading view.
     */
    private void handleCheckMigrated( JSONObject json )
    {
        LoadingView.dismissLoading();

        if ( json != null )
        {
            int check = json.optInt( "responsecode", -1 );

            if ( check == 2 )
            {
                Utils.setStoredBooleanKey( "hasstartedmigration", true, this );
                Utils.launchMigration( this );
            }
            else if ( check == 0 )
            {
                Utils.setStoredBooleanKey( "hasmigrated", true, this );
                UpdateChecker.getInstance().checkForUpdates( this );
            }
        }
    }


	
	@Override
    protected void onPause ()
    {
        super.onPause ();
		// Broadcasts sent while the activity is paused are not received; onResume requests the
		// team data again.
		LocalBroadcastManager.getInstance ( this ).unregisterReceiver ( mMessageReceiver );
    }


    @Override
    public void onClick( View view )
    {
        // Views without a tag are ignored; a tagged view is expected to carry a HomeBtns value.
        if ( view.getTag() != null )
        {
            HomeBtns homeBtnTag = (HomeBtns) view.getTag();

            switch ( homeBtnTag )
            {
                case ETeamButton:
                    iTeam( view );
                    break;

                case ENewsfeedButton:
                    newsfeed( view );
                    break;

                case EMinileagueButton:
                    minileague( view );
                    break;

                // The leaderboard button opens CompetitionActivity through comps(), while
                // ECompsButton below opens team creation through createTeam().
                case ELeaderboardButton:
                    comps( view );
                    break;

                case EMatchCentreButton:
                    matchCentre( view );
                    break;

                case EPlayersButton:
                    players( view );
                    break;

                case EManagerButton:
                    manager( view );
                    break;

                case ECompsButton:
                    createTeam( view );
                    break;

                case EH2HButton:
                    h2h( view );
                    break;

                case ETransfersButton:
                    transfers( view );
                    break;

                case EHelpButton:
                    help( view );
                    break;

                case ESettingsButton:
                    settings( view );
                    break;

                case EOffersButton:
                    offers( view );
                    break;

                // Reached by EMaxStandardButtons, which has no action.
                default:
                    break;
            }
        }
    }


    /**
     * Shows the loading view, builds the team URL for the default session and asks LoadManager for
     * data with the arguments true and 120000. A non-null result is parsed at once. On null the
     * loading view stays up until the receiver gets a "loadmanagerloadeddata" broadcast.
     */
    private void getActivityData()
    {
        LoadingView.showLoading(this, true);
        String url = String.format(FiTConfig.g_getactiveuserteam_url, SessionManager.getInstance().getDefaultSessionID());
        requestUrl = url;
        // requestUrl is assigned just before this call so that a broadcast answering this URL can
        // be matched.
        String teamData = LoadManager.getInstance().dataForURLString(url, true, 120000);

        if (teamData != null)
        {
            LoadingView.dismissLoading();

            try
            {
                dataLoaded( teamData );
            }
            catch (JSONException je)
            {
                Log.v(TAG, "JSON error when parsing server response for Active User Team: " + je.getLocalizedMessage());
                je.printStackTrace();
            }
        }
    }


    /**
     * Parses the team JSON and either fills the summary views or shows the no-team placeholders; a
     * parse error in the outer JSONObject propagates to the caller.
     */
    private void dataLoaded( String data ) throws JSONException
    {
        if ( data != null )
        {
            JSONObject json = new JSONObject( data );

            // if we don't have 'userteamid' key in JSON, we assume user has no team
            if ( json.has( "userteamid" ) )
            {
                try
                {
                    // updateUserTeam returns an id that is set as current and then read back, so
                    // the id used below is whatever TeamManager ends up holding.
                    int userTeamId = TeamManager.getInstance().updateUserTeam( data );
                    TeamManager.getInstance().setCurrentUserTeamId( userTeamId );
                    userTeamId = TeamManager.getInstance().getCurrentUserTeamId();

                    // After a new team has just been created, the temporary shortlist is moved to
                    // the team id, passed as a string; the flag is not cleared here.
                    if ( FiTState.JUST_CREATED_NEW_ITEAM )
                    {
                        ShortlistManager.getInstance().migrateTempShortlist( String.valueOf( userTeamId ) );
                    }

                    team = TeamManager.getInstance().getTeamForId( userTeamId );
                }
                catch ( FiTWrongServerResponce fiTWrongServerResponce)
                {
                    fiTWrongServerResponce.printStackTrace();
                    // A wrong server response leaves the views and the team field unchanged.
                    return;
                }
            }
            else
            {
                // No "userteamid" key means no team, so the field is cleared and placeholders are
                // shown.
                team = null;
                displayNoTeamInformation();
                return;
            }

            // User has team, now we show information
            Picasso.get().load( Utils.getResId( Utils.generateBadgeName( team.badgeId, FiTConfig.Badge_Size.kSmall ) ) ).into( iTeamBadge );
            iTeamName.setText( team.teamName );
            mgrName.setText( String.format( Locale.getDefault(),
                    getString( R.string.mgrNameFormat ),
                    team.managerFirstName,
                    team.managerLastName ) );
            totalPoints.setText( String.valueOf( team.points ) );
            pointsThisWeek.setText( String.valueOf( team.pointsThisWeek ) );
            // Shows remaining transfers rather than used ones: maxTransfers 5 with transfersUsed 2
            // displays "3".
            transUsed.setText( String.format( Locale.getDefault(), "%d", team.maxTransfers - team.transfersUsed ) );
            // The bank value is printed to one decimal between the pound and suffix strings, so
            // 12.56 becomes the pound string, then "12.6", then the suffix.
            bank.setText( String.format( Locale.getDefault(), "%s%.1f%s",
                    getString( R.string.pound ),
                    team.bank,
                    getString( R.string.value_sufix ) ) );

            // Adapter positions follow enum order, so the manager button's ordinal (6) is its
            // position in the grid.
            mAdapter.notifyItemChanged( HomeBtns.EManagerButton.ordinal() );
        }
        else
        {
            Utils.simpleAlert( this, getString( R.string.failedToGetActiveTeam ) );
        }
    }


    /**
     * In promo mode the squads-not-announced text replaces the pick-your-team prompt; points show
     * "0" and the other fields are blanked.
     */
    private void displayNoTeamInformation()
    {
        if ( LoadManager.getInstance().isPromoMode() )
        {
            iTeamName.setText( getString( R.string.squads_not_announced ) );
        }
        else
        {
            iTeamName.setText(getString(R.string.pickYourTeam));
        }

        totalPoints.setText( "0" );
        mgrName.setText("" );
        transUsed.setText("" );
        bank.setText("" );
        iTeamBadge.setImageDrawable(null );
        pointsThisWeek.setText("" );
    }



    /**
     * The name view is made visible even when refreshAppIdentifier finds no name and leaves its
     * text unchanged.
     */
    private void showAppIdentifier ()
    {
        refreshAppIdentifier ();
        mCompName.setVisibility ( View.VISIBLE );
    }


    private void refreshAppIdentifier ()
    {
        // Does nothing when LoadManager has no app info or the "name" value is empty.
        JSONObject compInfo = LoadManager.getInstance ().app ();
        if ( compInfo != null )
        {
            String compName = compInfo.optString ( "name", "" );
            if ( compName.length () > 0 )
            {
                mCompName.setVisibility ( View.VISIBLE );
                mCompName.setText ( compInfo.optString ( "name" ) );

                slice.setImageDrawable(null);
                // The slice is cleared before the new resource is set. A missing or non-numeric
                // "apptype" makes parseInt throw NumberFormatException.
                slice.setImageResource( Utils.getColourSliceForComp( Integer.parseInt(compInfo.optString("apptype")) ) );
            }
        }
    }



    ///////////////////////////////////////////////////////////////////
    // home btns screen events
    ///////////////////////////////////////////////////////////////////
    public enum HomeBtns
    {
        /**
         * Ordinals double as grid positions: every constant before EMaxStandardButtons is shown in
         * this order, so inserting or reordering constants moves buttons and changes which item
         * dataLoaded refreshes.
         */
        ETeamButton,
        ENewsfeedButton,
        EMinileagueButton,
        ELeaderboardButton,
        EMatchCentreButton,
        EPlayersButton,
        EManagerButton,
        ECompsButton,
        EH2HButton,
        ETransfersButton,
        ESettingsButton,
        EHelpButton,
        /**
         * Marks where the standard buttons end; its ordinal is used as the exclusive end of the
         * sublist in onCreate.
         */
        EMaxStandardButtons,
        EOffersButton
    }


    public void changeITeam( View v )
    {
        Intent i = new Intent ( FiTHomeScreen.this, ChangeTeamActivity.class );
        startActivity ( i );
    }


    /**
     * With no parsed team this opens team creation; otherwise it opens the team summary.
     */
    public void iTeam( View v )
    {
        if(team==null)
        {
            Intent i = new Intent ( FiTHomeScreen.this, CreateNewiTeamActivity.class );
            startActivity ( i );
        }
        else{
            Intent i = new Intent ( FiTHomeScreen.this, ITeamSummaryPlayersTransfersActivity.class );
            startActivity ( i );
        }

    }


    public void newsfeed( View v )
    {
        Intent i = new Intent ( FiTHomeScreen.this, NewsfeedActivity.class );
        startActivity ( i );
    }


    /**
     * Does nothing while there is no current team id (-1). Otherwise it sets the shared FiTState
     * list flags before starting the player list.
     */
    public void players( View v )
    {
        if ( TeamManager.getInstance().getCurrentUserTeamId() != -1 )
        {
            FiTState.PLAYER_LIST_STATE = FiTState.LIST_ALL;
            FiTState.IS_PLAYER_LIST_FROM_ITEAM_SUMMARY = false;

            Intent i = new Intent(FiTHomeScreen.this, PlayerListActivity.class);
            startActivity(i);
        }
    }


    public void comps( View v )
    {
        if ( TeamManager.getInstance().getCurrentUserTeamId() != -1 )
        {
            Intent i = new Intent(FiTHomeScreen.this, CompetitionActivity.class);
            startActivity(i);
        }
    }


    public void matchCentre( View v )
    {
        Intent i = new Intent ( FiTHomeScreen.this, MatchCentreActivity.class );
        startActivity ( i );
    }


    public void manager( View v )
    {
        Intent i = new Intent ( FiTHomeScreen.this, ManagerActivity.class );
        // The "showHome" extra is set to true for ManagerActivity.
        i.putExtra("showHome", true);
        startActivity ( i );
    }


    public void createTeam( View v )
    {
        Intent i = new Intent ( FiTHomeScreen.this, CreateNewiTeamActivity.class );
        startActivity ( i );
    }


    public void h2h( View v )
    {
        if ( TeamManager.getInstance().getCurrentUserTeamId() != -1 )
        {
            Intent i = new Intent(FiTHomeScreen.this, H2HActivity.class);
            startActivity(i);
        }
    }


    public void minileague( View v )
    {
        Intent i = new Intent ( FiTHomeScreen.this, MinileagueSummaryActivity.class );
        startActivity ( i );
    }


    public void settings( View v )
    {
        Intent i = new Intent ( FiTHomeScreen.this, SettingsActivity.class );
        startActivity ( i );
    }


    public void transfers(View v)
    {
        if ( TeamManager.getInstance().getCurrentUserTeamId() != -1 )
        {
            Intent i = new Intent(FiTHomeScreen.this, ScheduledTransfersActivity.class);
            startActivity(i);
        }
    }



    public void help( View v )
    {
        Intent i = new Intent ( FiTHomeScreen.this, HelpActivity.class );
        startActivity ( i );
    }


    /**
     * Shows loading, refreshes the allowed countries, then asks whether betting is enabled for the
     * user's country. An enabled country opens OffersActivity; any other result shows an alert
     * whose format string is filled with 18.
     */
    public void offers (View v )
    {
        // Check app is allowed in the user's country
        LoadingView.showLoading( mContext, true );

        BettingManager.INSTANCE.refreshAllowedCountries( new Function1<Boolean, Unit>()
        {
            @Override
            public Unit invoke( Boolean success)
            {
                // Loading is dismissed and the country check runs whatever value success holds.
                LoadingView.dismissLoading();

                // Check whether betting is enabled for the user's country
                BettingManager.INSTANCE.bettingEnabledForCountry( (Activity)mContext, new Function1<Boolean, Unit>()
                {
                    @Override
                    public Unit invoke(Boolean enabled)
                    {
                        if (enabled)
                        {
                            // user is allowed to view offers
                            startActivity( new Intent( mContext, OffersActivity.class ) );
                        }
                        else
                        {
                            // Offers are not available
                            Utils.simpleAlert( mContext, String.format( Locale.getDefault(), getString(R.string.offersUnavailable_Msg), 18 ) );
                        }

                        // Java implementations of a Kotlin Function1 returning Unit must return a
                        // value, and null is returned here.
                        return null;
                    }
                } );

                return null;
            }
        });
    }


	/**
	 * Handles the three actions registered in onResume: team data loaded, app changed, and new
	 * competition available.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver ()
    {
		@Override
        public void onReceive( Context context, Intent intent )
        {
			if ( intent.getAction ().equals ( "loadmanagerloadeddata" ) )
            {
                // The loading view is dismissed for any loaded-data broadcast, even one whose url
                // does not match.
                LoadingView.dismissLoading();
                String url = intent.getStringExtra ( "url" );

                // Only the reply to the current requestUrl is parsed, so loads for other URLs do
                // not overwrite the team summary.
                if ( url.equals( requestUrl ) )
                {
                    String data = intent.getStringExtra( "data" );
					if ( data != null )
                    {
                        try
                        {
							dataLoaded( data );
						}
                        catch ( JSONException je )
                        {
                            Log.v( TAG, "Couldn't parse data: " + je.getLocalizedMessage() );
                            je.printStackTrace();
                        }
					}
				}
			}
			else if ( intent.getAction().equals ( "appchanged" ) )
            {
				// Only the competition name and slice are refreshed; the visibility forced in
				// showAppIdentifier is left as it is.
				refreshAppIdentifier();
			}
            else if ( intent.getAction().equals( "newcompavailable" ) )
            {
                // The notice appears only when a "compname" extra is present. The positive button
                // opens team creation, and the other button does nothing here.
                if ( intent.hasExtra( "compname" ) )
                {
                    String name = intent.getStringExtra( "compname" );

                    String msg = String.format( getString( R.string.squadsarenowavailable ), name);
                    Utils.customAlert(   mContext,
                                        getString( R.string.importantnotice ) + " " + msg,
                                        getString( R.string.pickiteam ),
                                        getString( R.string.notnow ),
                                        new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            if ( which == DialogInterface.BUTTON_POSITIVE )
                            {
                                startActivity( new Intent( mContext, CreateNewiTeamActivity.class ) );
                            }
                        }
                    } );
                }
            }
		}
	};
}

/*
 * Shows one fantasy team, identified by the id read from FiTState.ID_TEAM_SELECTED when the
 * activity is created, across three tabs: its players on a pitch and in a list, its transfers, and
 * its head-to-head challenges and results. Each tab has a background AsyncTask that calls
 * ClientOperation to fetch data, reads the parsed model back from TeamManager or HeadToHeadManager
 * into the activity's fields, and on success calls the matching updateUI method on the UI thread.
 * Every updateUI method replaces the whole content view with its tab's layout and binds its views
 * again, so view fields point only into the tab built last. The isPlayers, isTransfers and isH2H
 * flags stop a press on the open tab from rebuilding it, and cached data lets a tab be rebuilt
 * without a new request. Clicks lead to a player card, a manager page, another team or a challenge
 * flow, and back navigation picks the previous screen from static FiTState flags.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.GAntTracker;
import com.bridatro.fitepl1213.PlayerCardData;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.model.CompetitionResult;
import com.bridatro.fitepl1213.model.LiveScores.HeadToHeadBonus;
import com.bridatro.fitepl1213.model.HeadToHeadManager;
import com.bridatro.fitepl1213.model.HeadtoheadCurrents;
import com.bridatro.fitepl1213.model.HeadtoheadCurrents.ChallengeRequests;
import com.bridatro.fitepl1213.model.HeadtoheadCurrents.CurrentChallenges;
import com.bridatro.fitepl1213.model.HeadtoheadCurrents.UpcomingChallenges;
import com.bridatro.fitepl1213.model.HeadtoheadResult;
import com.bridatro.fitepl1213.model.HeadtoheadResults;
import com.bridatro.fitepl1213.model.PlayerInTeam;
import com.bridatro.fitepl1213.model.PlayerPosition;
import com.bridatro.fitepl1213.model.PlayerShirtManager;
import com.bridatro.fitepl1213.model.PlayerStatus;
import com.bridatro.fitepl1213.model.PlayerValueChangeDirection;
import com.bridatro.fitepl1213.model.Team;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.model.TeamTransfer;
import com.bridatro.fitepl1213.sort.SortPeakITeamPlayerList;
import com.bridatro.fitepl1213.webclient.AvailableHeadtoheadResponce;
import com.bridatro.fitepl1213.webclient.ClientError;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.FiTConnectionExeption;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.Wager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The activity keeps one window but swaps between three layouts. The data fields below survive tab
 * switches, while view references are looked up again each time a tab is built, so code that
 * touches a view field must run after the tab that binds it has been built.
 */
public class ITeamSummaryPlayersTransfersH2HActivity extends Activity {

    /**
     * These are bound only by updateUIPlayers. onActivityResult writes to captainStatus and
     * captainName, so it relies on a players tab having been built at least once before the
     * captain screen returns.
     */
    private TextView teamPoints, pointsWeek, pointsMonth, teamNameManager, teamName, captainStatus, captainName;
    private TextView current, change, high, low, bankAccount, allocateForH2H, fitCredits, fitCreditsForH2H;
    /**
     * teamBadge belongs to the players tab and teamBadgeH2H to the head-to-head tab; both get
     * their image through the reflective drawable lookup by badge name.
     */
    private ImageView teamBadge, teamBadgeH2H;
    /**
     * Shared by the players, challenge and head-to-head tasks. Each of them replaces it in
     * onPreExecute and dismisses it in onPostExecute. The transfers task declares its own field
     * with the same name and does not touch this one.
     */
    private Dialog dialogLoading;
    private ImageButton btnViewProfile;
    private Button btnChallenge;

    /**
     * Tag for the Log calls in updateUIPlayers; it is the canonical class name,
     * com.bridatro.fitepl1213.activity.ITeamSummaryPlayersTransfersH2HActivity.
     */
    private String TAG = ITeamSummaryPlayersTransfersH2HActivity.class.getCanonicalName();

    /**
     * Each running fetch task is kept in a field so that the loading dialog's cancel listener,
     * which runs later on the UI thread, can cancel that exact task. A new tab press that starts a
     * fetch replaces the reference.
     */
    private GetSelectedTeamPlayersAsyncTask playersTask;
    private GetSelectedTeamTransfersAsyncTask transfersTask;
    private GetSelectedTeamH2HAsyncTask h2hTask;

    /**
     * Reassigned before every reflective lookup. getField(name).getInt(null) reads a public static
     * int field whose name is the badge name, and a name with no such field throws. Every caller
     * catches that exception.
     */
    private Class<R.drawable> drawableClass;

    /**
     * Filled by whichever fetch task runs first. The transfers and head-to-head tasks fetch the
     * team only while this is still null, so a team loaded once is reused for the life of this
     * activity instance.
     */
    private Team team;
    /**
     * Same list object as team.players, sorted in place by the players task. A player's position
     * in this list is the tag given to its list row and its pitch slot, which clickPlayerItem and
     * selectPlayerOnAField turn back into an index.
     */
    private List<PlayerInTeam> players;
    private List<TeamTransfer> transfers;
    private List<HeadToHeadBonus> h2h;

    /**
     * Set together by GetSelectedTeamH2HAsyncTask. updateUIH2H reads both of them, so it must run
     * only after that task has reported NO_ERROR.
     */
    private HeadtoheadCurrents h2hCurrent;
    private HeadtoheadResults h2hResults;

    /**
     * The player whose card is being opened. The two click handlers set it right before calling
     * showPlayerCard, which asserts that it is not null.
     */
    private PlayerInTeam selectedPlayer;
    /**
     * Sent unchanged to CaptainActivity as the currentUserTeamId extra by selectCaptan.
     */
    private int currentUserTeamId;

    /**
     * Number of defender, midfielder and forward slots already filled on the pitch during one
     * updateUIPlayers pass. Each count picks the next slot view for its position, so it must be
     * zero when a pass starts.
     */
    private int defUsed = 0;
    private int midUsed = 0;
    private int forUsed = 0;

    private ImageButton viewMngProfile;
    /**
     * Copy of team.pitchId taken in updateUIPlayers and parsed as a decimal integer by setPitch.
     */
    private String pitchId;
    
    /**
     * Exactly one of these is true at any time: the activity opens on the players tab, which
     * onCreate loads directly, and every tab press that changes tab sets all three.
     */
    private boolean isPlayers = true, isTransfers = false, isH2H = false;
    
    /**
     * Captured once in onCreate. Later changes to FiTState.ID_TEAM_SELECTED, such as the one
     * onITeamClick makes before it starts a new instance, do not affect the team this instance
     * loads.
     */
    private int teamId;

    @Override 
	protected void onResume() { 
    	super.onResume();
		// Passes a fixed page path to GAntTracker.trackPage on every resume, so coming back to
		// this screen from another activity records it again.
		GAntTracker.trackPage("/Android_EPLH2HTransfers"); 
	}

    /**
     * Shows the players layout at once and then starts the players fetch. The task's onPostExecute
     * sets the same layout again with data filled in, so nothing here depends on team or players
     * yet.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_iteam_summary_players_3_0);

        // Read before the task starts because every fetch task uses teamId in its background work.
        teamId = FiTState.ID_TEAM_SELECTED;

        
        // The reference is kept in playersTask so the loading dialog's cancel listener can cancel
        // this task.
        playersTask = new GetSelectedTeamPlayersAsyncTask();
        playersTask.execute();
    }
    
    /**
     * Maps the pitch id strings 0 to 7 to a background drawable on the view with id field; for
     * example "3" selects the gym pitch. Any other number matches no case and the layout's own
     * background stays. A string that is not a decimal integer makes Integer.parseInt throw
     * NumberFormatException, which nothing here catches.
     */
    private void setPitch(String pitchId)
    {
        Integer pitchIdValue = Integer.parseInt(pitchId);
        View field = findViewById(R.id.field);
        switch (pitchIdValue) {
		case 0:
            field.setBackgroundResource(R.drawable.pitchview_thepitch_horizontal);
			break;

		case 1:
            field.setBackgroundResource(R.drawable.pitchview_asphalt);
			break;
		case 2:
            field.setBackgroundResource(R.drawable.pitchview_beach);
			break;
		case 3:
            field.setBackgroundResource(R.drawable.pitchview_gym);
			break;
		case 4:
            field.setBackgroundResource(R.drawable.pitchview_thepitch_checked);
			break;
		case 5:
            field.setBackgroundResource(R.drawable.pitchview_thepitch_checkeddiagonal);
			break;
		case 6:
            field.setBackgroundResource(R.drawable.pitchview_thepitch_circular);
			break;
		case 7:
            field.setBackgroundResource(R.drawable.pitchview_thepitch_vertical);
			break;
		}
    }

    /**
     * Builds the players tab from team and players: header figures, captain, value figures, then
     * one list row and one pitch slot for each player. It must run on the UI thread after the
     * players task has succeeded, because it dereferences team and iterates players without null
     * checks.
     */
    private void updateUIPlayers() {
        defUsed = 0;
        midUsed = 0;
        forUsed = 0;
        // Setting the content view again discards any rows added by an earlier pass, so the list
        // below is rebuilt from scratch rather than appended to.
        setContentView(R.layout.l_iteam_summary_players_3_0);

        pitchId = team.pitchId;

        setPitch(pitchId);

        // The home button is hidden when either the competition or the newsfeed entry flag is set;
        // the transfers and head-to-head tabs check only the competition flag.
        if (FiTState.IS_ACTIVITY_FROM_COMPETITION || FiTState.IS_ACTIVITY_FROM_NEWSFEED) {
            ImageView img = (ImageView) findViewById(R.id.btn_title_home);
            img.setVisibility(View.GONE);
        }

        Log.d("temp", "team.isMine:" + team.isMine);
        
        btnViewProfile = (ImageButton) findViewById(R.id.btn_viewprofile);
        btnChallenge = (Button) findViewById(R.id.btn_challenge);
        
        // Both the profile button and the challenge button are hidden when isMine equals 1 and
        // shown for any other value, for example 0.
        btnViewProfile.setVisibility((team.isMine == 1) ? View.GONE : View.VISIBLE);
        btnChallenge.setVisibility((team.isMine == 1) ? View.GONE : View.VISIBLE);

        fitCredits = (TextView) findViewById(R.id.text_iteam_value_fitcredits_balance_iteam_summary);
        // Both credit figures get a literal " F/c" suffix, so a balance of 250 shows as "250 F/c".
        fitCredits.setText(team.fitCredits+" F/c");
        
        fitCreditsForH2H = (TextView) findViewById(R.id.text_iteam_fitcredits_allocated_for_h2h_iteam_summary);
        fitCreditsForH2H.setText(team.fitCreditsEscrow+" F/c");
        
        teamName = (TextView) findViewById(R.id.text_name_iteam_summary);
        teamName.setText(team.teamName);

        teamNameManager = (TextView) findViewById(R.id.text_mgr_iteam_summary);
        // The manager label joins first and last name with one space between them.
        teamNameManager.setText(team.managerFirstName + " " + team.managerLastName);

        teamPoints = (TextView) findViewById(R.id.text_points_iteam_summary);
        // Point totals are shown as plain numbers, with no prefix or suffix.
        teamPoints.setText(String.valueOf(team.points));

        pointsWeek = (TextView) findViewById(R.id.text_points_week);
        pointsWeek.setText(String.valueOf(team.pointsThisWeek));

        pointsMonth = (TextView) findViewById(R.id.text_points_month);
        pointsMonth.setText(String.valueOf(team.pointsThisMonth));

        teamBadge = (ImageView) findViewById(R.id.img_iteam_summary);
        // The badge name is built from badgeId at the large size and then resolved by reflection.
        // If no drawable field has that name, the empty catch leaves the layout's default image in
        // place.
        String badgeName = Utils.generateBadgeName(team.badgeId, FiTConfig.Badge_Size.kLarge);
        try {
            drawableClass = R.drawable.class;
            Field field = drawableClass.getField(badgeName);
            int drawableId = field.getInt(null);
            Drawable drawable = getResources().getDrawable(drawableId);
            teamBadge.setImageDrawable(drawable);
        } catch (Exception e) {
        }

        captainStatus = (TextView) findViewById(R.id.text_captain_status_summary_players);
        captainName = (TextView) findViewById(R.id.text_captain_name_summary_players);
        // Without a captain, both captain texts keep their layout values. With one, the status
        // shows the gameweek, e.g. fixtureWeekId 7 gives "GW7", and the name shows forename and
        // surname.
        if (team.captain != null) {
            captainStatus.setTextColor(Color.GREEN);
            captainStatus.setText("GW"+team.fixtureWeekId);
            captainName.setTextColor(Color.YELLOW);
            captainName.setText(team.captain.forename + " " + team.captain.surname);
        }

        // Value, high and low share the same suffix string; the bank and allocated figures further
        // down also put the matching prefix before the number.
        current = (TextView) findViewById(R.id.text_iteam_value_current_iteam_summary);
        current.setText(String.valueOf(team.value)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        change = (TextView) findViewById(R.id.text_iteam_value_change_iteam_summary);
        change = (TextView) findViewById(R.id.text_iteam_value_change_iteam_summary);

        // The sign decides colour and text: a negative change is red and already carries its minus
        // sign from String.valueOf, a positive one is green and gets an explicit "+", and zero
        // keeps the default colour. For example 1.5 shows as "+1.5%".
        if (team.percentageChange < 0) {
            change.setTextColor(Color.RED);
            change.setText(String.valueOf(team.percentageChange) + "%");
        } else if (team.percentageChange > 0) {
            change.setTextColor(Color.GREEN);
            change.setText("+" + String.valueOf(team.percentageChange) + "%");
        } else {
            change.setText(String.valueOf(team.percentageChange) + "%");
        }

        high = (TextView) findViewById(R.id.text_iteam_value_high_iteam_summary);
        high.setText(String.valueOf(team.highestValue)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        low = (TextView) findViewById(R.id.text_iteam_value_low_iteam_summary);
        low.setText(String.valueOf(team.lowestValue)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        bankAccount = (TextView) findViewById(R.id.text_iteam_value_bank_account_iteam_summary);
        bankAccount.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                + String.valueOf(team.bank)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        // escrow fills the allocated-for-H2H field and is formatted like the bank figure, with
        // prefix and suffix around the number.
        allocateForH2H = (TextView) findViewById(R.id.text_iteam_value_allocated_for_h2h_iteam_summary);
        allocateForH2H.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                + String.valueOf(team.escrow)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        // Parent for the player rows. The pitch slots are separate views in the same layout, found
        // by fixed ids for each position.
        LinearLayout layout = (LinearLayout) findViewById(R.id.linear_players_list);
        int id = 0;
        // Players are handled in their sorted order, so the first defenders in the list take the
        // first defender slots. id counts players and becomes the tag of both the row and the
        // slot.
        for (PlayerInTeam playerInTeam : players) {
            LayoutInflater inflater = getLayoutInflater();
            // With a null root the attachToRoot argument has no effect and the inflated row is
            // returned unattached; it is added to the list at the end of this iteration.
            View rowView = inflater.inflate(R.layout.item_of_player_list_iteam_summary, null, true);
            rowView.setTag(id);

            // The blank shirt is decoded on each iteration only to read its size. Every shirt
            // shown on the pitch, whether set from the cache here or later by LoadShirtAsyncTask,
            // is scaled to this width and height.
            Bitmap im = BitmapFactory.decodeResource(getResources(), R.drawable.pitchview_playershirt_blank);
            shirtWidth=im.getWidth();
            shirtHeight=im.getHeight();

            // Set to the pitch slot the switch chooses for this player; the captain marker and the
            // tag below are applied to that slot.
            LinearLayout field=null;
            ImageView pos = (ImageView) rowView.findViewById(R.id.img_players_pos_iteam_summary);
            PlayerPosition posView = playerInTeam.position;
            // Goalkeepers use one slot. Defenders and midfielders have five slots each and
            // forwards three, each chosen by the matching counter.
            switch (posView) {
            case GK:
                Log.d(TAG, "load gk");
                field = (LinearLayout) findViewById(R.id.linear_field_gk_1);
                field.setVisibility(View.VISIBLE);
                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                ImageView imgPlayerShirtGK = (ImageView) field.findViewById(R.id.img_player_shirt);
                // A cached goalkeeper shirt is scaled and set at once; otherwise
                // LoadShirtAsyncTask gets it off the UI thread and sets it when it is done.
                if (PlayerShirtManager.getInsatnce().haveGoalkeeperInCatch()) {
                    BitmapDrawable bd = PlayerShirtManager.getInsatnce().getGoalkeeperImage();
                    Bitmap bm = getResizedBitmap(bd.getBitmap(), shirtHeight, shirtWidth);
                    imgPlayerShirtGK.setImageBitmap(bm);
                }
                else {
                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                        // The task reads these arguments by index: club abbreviation, the string
                        // "true" to ask for the goalkeeper shirt, then the view to fill.
                        task.execute(playerInTeam.teamAbbreviation,"true",imgPlayerShirtGK);
                }
                pos.setImageResource(R.drawable.playerpostype_gk);
                break;
                case DEF:
                        // defUsed chooses the slot, so the first defender goes to
                        // linear_field_def_1, the second to def_2, and so on. Each case repeats
                        // the same fill steps for its own slot view.
                        switch (defUsed) {
                            case 0:
                                Log.d(TAG, "load def0");
                                field = (LinearLayout) findViewById(R.id.linear_field_def_1);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtD0 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                // Outfield shirts are looked up in the cache by club abbreviation,
                                // so two players from the same club reuse one cached image once it
                                // is there.
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    BitmapDrawable bd = PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation);
                                    Bitmap bm = getResizedBitmap(bd.getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtD0.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        // The string "false" makes the task load the club shirt
                                        // for the abbreviation rather than the goalkeeper shirt.
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtD0);
                                }

                                // Advancing the counter makes the next defender in the list land
                                // in the next slot.
                                defUsed++;
                                break;
                            case 1:
                                Log.d(TAG, "load def1");
                                field = (LinearLayout) findViewById(R.id.linear_field_def_2);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtD1 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm =getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtD1.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtD1);
                                }

                                defUsed++;
                                break;
                            case 2:
                                Log.d(TAG, "load def2");
                                field = (LinearLayout) findViewById(R.id.linear_field_def_3);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtD2 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtD2.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtD2);
                                }
                                defUsed++;
                                break;
                            case 3:
                                Log.d(TAG, "load def3");
                                field = (LinearLayout) findViewById(R.id.linear_field_def_4);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtD3 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtD3.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtD3);
                                }
                                defUsed++;
                                break;
                            case 4:
                                Log.d(TAG, "load def4");
                                field = (LinearLayout) findViewById(R.id.linear_field_def_5);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtD4 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm =getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtD4.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtD4);
                                }
                                defUsed++;
                                break;
                        }
                        // The list row's position icon is set for every defender, whichever slot
                        // was used.
                        pos.setImageResource(R.drawable.playerpostype_def);
                        break;
                case MID:
                        // Midfielders follow the same slot scheme with midUsed; the third
                        // midfielder, reached with midUsed 2, fills linear_field_mid_3.
                        switch (midUsed) {
                            case 0:
                                Log.d(TAG, "load mid0");
                                field = (LinearLayout) findViewById(R.id.linear_field_mid_1);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtM0 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtM0.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtM0);
                                }
                                midUsed++;
                                break;
                            case 1:
                                Log.d(TAG, "load mid1");
                                field = (LinearLayout) findViewById(R.id.linear_field_mid_2);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtM1 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtM1.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtM1);
                                }
                                midUsed++;
                                break;
                            case 2:
                                Log.d(TAG, "load mid2");
                                field = (LinearLayout) findViewById(R.id.linear_field_mid_3);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtM2 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtM2.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtM2);
                                }
                                midUsed++;
                                break;
                            case 3:
                                Log.d(TAG, "load mid3");
                                field = (LinearLayout) findViewById(R.id.linear_field_mid_4);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtM3 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtM3.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtM3);
                                }
                                midUsed++;
                                break;
                            case 4:
                                Log.d(TAG, "load mid4");
                                field = (LinearLayout) findViewById(R.id.linear_field_mid_5);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtM4 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtM4.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtM4);
                                }
                                midUsed++;
                                break;
                        }
                        pos.setImageResource(R.drawable.playerpostype_mid);
                        break;
                case FOR:
                        // Forwards have three slots, so forUsed runs 0, 1, 2 for the first three
                        // forwards in the list.
                        switch (forUsed) {
                            case 0:
                                Log.d(TAG, "load for0");
                                field = (LinearLayout) findViewById(R.id.linear_field_for_1);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtF0 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtF0.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtF0);
                                }
                                forUsed++;
                                break;
                            case 1:
                                Log.d(TAG, "load for1");
                                field = (LinearLayout) findViewById(R.id.linear_field_for_2);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtF1 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtF1.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtF1);
                                }
                                forUsed++;
                                break;
                            case 2:
                                Log.d(TAG, "load for2");
                                field = (LinearLayout) findViewById(R.id.linear_field_for_3);
                                field.setVisibility(View.VISIBLE);
                                ((TextView)field.findViewById(R.id.text_player_name)).setText(playerInTeam.surname);
                                ((TextView) field.findViewById(R.id.text_player_points)).setText(String.valueOf(playerInTeam.weekPoints));
                                ImageView imgPlayerShirtF2 = (ImageView) field.findViewById(R.id.img_player_shirt);
                                if (PlayerShirtManager.getInsatnce().haveInCatch(playerInTeam.teamAbbreviation)) {
                                    Bitmap bm = getResizedBitmap(PlayerShirtManager.getInsatnce().getImage(playerInTeam.teamAbbreviation).getBitmap(), shirtHeight, shirtWidth);
                                    imgPlayerShirtF2.setImageBitmap(bm);
                                }
                                else {
                                        LoadShirtAsyncTask task = new LoadShirtAsyncTask();
                                        task.execute(playerInTeam.teamAbbreviation,"false",imgPlayerShirtF2);
                                }
                                forUsed++;
                                break;
                        }
                        pos.setImageResource(R.drawable.playerpostype_for);
                        break;
            }

            // A captain value of 1 replaces the slot's name-plate image with the captain version;
            // other values keep the layout's image.
            if(playerInTeam.captain==1) {
                ((ImageView)field.findViewById(R.id.img_player_position)).setImageResource(R.drawable.pitchview_playernamepoints_captain);
            }
            // Slot and row share the tag id, and id advances once per player, so the fourth player
            // in players gets tag 3 on both views.
            try {
                field.setTag(id);
                id++;
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // setting status
            PlayerStatus status = playerInTeam.status;
            // Only the injured, suspended, doubtful and moved statuses set an icon; any other
            // status leaves the row's status image as the layout defines it.
            ImageView img_players_pos_status_iteam_summary=(ImageView)rowView.findViewById(R.id.img_players_pos_status_iteam_summary);
            switch (status) {
                case INJURED:
                    img_players_pos_status_iteam_summary.setImageResource(R.drawable.playerstatus_injured);    
                    break;
                case SUSPENDED:
                    img_players_pos_status_iteam_summary.setImageResource(R.drawable.playerstatus_suspended);    
                    break;
                case DOUBT:
                    img_players_pos_status_iteam_summary.setImageResource(R.drawable.playerstatus_doubt);    
                    break;
                case MOVED:
                    img_players_pos_status_iteam_summary.setImageResource(R.drawable.playerstatus_expremierleague);
                    break;
            }
            
            TextView playerName = (TextView) rowView.findViewById(R.id.text_players_name_iteam_summary);
            playerName.setText(playerInTeam.surname);

            TextView playerClub = (TextView) rowView.findViewById(R.id.text_players_club_iteam_summary);
            playerClub.setText(playerInTeam.teamAbbreviation);

            TextView playerValue = (TextView) rowView.findViewById(R.id.text_players_v_iteam_summary);
            // The value colour changes only when the change amount is at least 0.1. An amount of
            // 0.2 going DOWN turns red, while 0.05 in any direction keeps the default colour.
            if (playerInTeam.valueChangeAmount >= 0.1) {
                PlayerValueChangeDirection change = playerInTeam.valueChangeDirection;
                switch (change) {
                case NO_CHANGE:
                    break;
                case DOWN:
                    playerValue.setTextColor(Color.RED);
                    break;
                case UP:
                    playerValue.setTextColor(Color.GREEN);
                    break;
                }
            }
            playerValue.setText(String.valueOf(playerInTeam.value));

            TextView playerPoints = (TextView) rowView.findViewById(R.id.text_players_points_iteam_summary);
            playerPoints.setText(String.valueOf(playerInTeam.points));

            // Rows are added in the order of players, matching the tag numbers given above.
            layout.addView(rowView);

        }

    }
    /**
     * Size of the blank shirt bitmap, set in the updateUIPlayers loop and passed to
     * getResizedBitmap. Both are zero until the first player row of a players pass has been built.
     */
    int shirtWidth,shirtHeight;
    

    /**
     * Scales a bitmap to an exact size with separate x and y factors; note the height-then-width
     * parameter order. A 120x160 source with newWidth 60 and newHeight 80 gives factors 0.5 and
     * 0.5 and a 60x80 result. Passing false to createBitmap turns off bilinear filtering during
     * the scale.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BITMAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Builds the transfers tab header from team, then hands the rows to
     * LoadTransfersListAsyncTask. transfers must already have been set by
     * GetSelectedTeamTransfersAsyncTask.
     */
    private void updateUITransfers() {
        // The slot counters are reset whenever another tab is built, so a return to the players
        // tab fills the pitch from the first slot again. updateUIPlayers also resets them
        // itself.
        defUsed = 0;
        midUsed = 0;
        forUsed = 0;

        // Setting the layout again drops whatever tab was shown, including transfer rows added
        // earlier, so the rows are rebuilt every time this tab opens.
        setContentView(R.layout.l_iteam_summary_transfers_3_0);

        if (FiTState.IS_ACTIVITY_FROM_COMPETITION) {
            ImageView img = (ImageView) findViewById(R.id.btn_title_home);
            img.setVisibility(View.GONE);
        }

        ImageView teamImg = (ImageView) findViewById(R.id.img_transfer_iteam_summary);
        // The medium badge size is used here and in the head-to-head tab; the players tab uses the
        // large one.
        String badgeName = Utils.generateBadgeName(team.badgeId, FiTConfig.Badge_Size.kMedium);
        try {
            drawableClass = R.drawable.class;
            int drawableId = drawableClass.getField(badgeName).getInt(null);
            Drawable drawable = getResources().getDrawable(drawableId);
            teamImg.setImageDrawable(drawable);
        } catch (Exception e) {
        }

        TextView teamName = (TextView) findViewById(R.id.text_transfer_name_iteam_summary);
        teamName.setText(team.teamName);

        TextView teamPoint = (TextView) findViewById(R.id.text_transfers_points);
        teamPoint.setText(String.valueOf(team.points));

        TextView teamValue = (TextView) findViewById(R.id.text_transfers_value);
        teamValue.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                + String.valueOf(team.value)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        TextView teamBank = (TextView) findViewById(R.id.text_transfer_bank);
        teamBank.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                + String.valueOf(team.bank)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        TextView teamAllocated = (TextView) findViewById(R.id.text_transfer_allocated);
        teamAllocated.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                + String.valueOf(team.escrow)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));
        
        TextView teamTransfersCred = (TextView) findViewById(R.id.text_transfers_this_gameweek);
        // A value of -1 leaves the layout's text in place instead of printing it; a count of 2
        // shows as "2". The same rule holds for transfersUsed below.
        if (team.transferCredits != -1) {
            teamTransfersCred.setText(String.valueOf(team.transferCredits));
        }

        TextView teamTransfersUsed = (TextView) findViewById(R.id.text_transfers_used_this_gameweek);
        if (team.transfersUsed != -1) {
            teamTransfersUsed.setText(String.valueOf(team.transfersUsed));
        }

        // The rows are added by the task's progress callbacks after this method has returned.
        LoadTransfersListAsyncTask task = new LoadTransfersListAsyncTask();
        task.execute();
    }

    /**
     * Builds the head-to-head tab: team header, played, won, drawn and lost counts from
     * h2hResults, the four challenge sections from h2hCurrent, then past results. Both objects
     * must be loaded before this runs.
     */
    private void updateUIH2H() {
        defUsed = 0;
        midUsed = 0;
        forUsed = 0;
        setContentView(R.layout.l_iteam_summary_h2h_3_0);

        if (FiTState.IS_ACTIVITY_FROM_COMPETITION) {
            ImageView img = (ImageView) findViewById(R.id.btn_title_home);
            img.setVisibility(View.GONE);
        }
        teamBadgeH2H = (ImageView) findViewById(R.id.img_bonus_h2h);
        String badgeName = Utils.generateBadgeName(team.badgeId, FiTConfig.Badge_Size.kMedium);

        try {
            drawableClass = R.drawable.class;
            Field field = drawableClass.getField(badgeName);
            int drawableId = field.getInt(null);
            Drawable drawable = getResources().getDrawable(drawableId);
            teamBadgeH2H.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView teamName = (TextView) findViewById(R.id.text_bonus_h2h_team_name);
        teamName.setText(team.teamName);

        TextView teamPoint = (TextView) findViewById(R.id.text_bonus_h2h_team_points);
        teamPoint.setText(String.valueOf(team.points));

        TextView teamValue = (TextView) findViewById(R.id.text_bonus_h2h_team_value);
        teamValue.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                + String.valueOf(team.value)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        TextView teamBank = (TextView) findViewById(R.id.text_bonus_h2h_team_bank);
        teamBank.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                + String.valueOf(team.bank)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        TextView teamAllocated = (TextView) findViewById(R.id.text_bonus_h2h_team_allocated);
        teamAllocated.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                + String.valueOf(team.escrow)
                + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix));

        TextView teamPlayed = (TextView) findViewById(R.id.text_bonus_h2h_team_played);
        // played, won, draw and lost are shown as they come from h2hResults; no totals are
        // computed here.
        teamPlayed.setText(String.valueOf(h2hResults.played));

        TextView teamWon = (TextView) findViewById(R.id.text_bonus_h2h_team_won);
        teamWon.setText(String.valueOf(h2hResults.won));

        TextView teamDrawn = (TextView) findViewById(R.id.text_bonus_h2h_team_drawn);
        teamDrawn.setText(String.valueOf(h2hResults.draw));

        TextView teamLost = (TextView) findViewById(R.id.text_bonus_h2h_team_lost);
        teamLost.setText(String.valueOf(h2hResults.lost));

        LinearLayout content = (LinearLayout) findViewById(R.id.h2h_challenge_scroll_content);
        // Cleared before the sections are added, so it holds only the items of this pass.
        content.removeAllViews();
        // One inflater from the system service is reused for every challenge item; the result rows
        // further down use getLayoutInflater instead.
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout newItem;

        ((TextView)findViewById(R.id.h2h_challenges_no_results)).setVisibility(View.GONE);
        // When all four lists are empty only the no-fixtures message shows. Otherwise the sections
        // are added in this order: current, upcoming, requests from other teams, then own
        // requests, and each section is skipped when its list is empty.
        if (h2hCurrent.currentChallenges.size() == 0 && h2hCurrent.otherChallengeRequests.size() == 0
                && h2hCurrent.ownChallengeRequests.size() == 0 && h2hCurrent.upcomingChallenges.size() == 0) {
            ((TextView)findViewById(R.id.h2h_challenges_no_fixtures)).setVisibility(View.VISIBLE);
        }
        else {
            ((TextView)findViewById(R.id.h2h_challenges_no_fixtures)).setVisibility(View.GONE);
            // Add current challenges
            boolean first=true;
            List<HeadtoheadCurrents.CurrentChallenges> challengeCurrent;
            challengeCurrent = h2hCurrent.currentChallenges;
            if (challengeCurrent.size() > 0) {
                Iterator<CurrentChallenges> iterCur = challengeCurrent.iterator();
                while (iterCur.hasNext()) {
                    newItem = (LinearLayout) li.inflate(R.layout.item_of_h2h_challenge_fixtures_current, content, false);
                    // The first flag, reset before each section, makes only that section's first
                    // item show the title header; three current challenges give one header, on the
                    // first item.
                    if (first) {
                        newItem.findViewById(R.id.challenge_current_title).setVisibility(View.VISIBLE);
                        TextView temp = (TextView) newItem.findViewById(R.id.item_h2h_challenge_type_title);
                        temp.setText(getString(R.string.text_h2h_challenges_challenge_current));
                        first = false;
                    }
                    // next() is called after the item is inflated and the header handled, so the
                    // header check always applies to the item about to be filled.
                    HeadtoheadCurrents.CurrentChallenges current = iterCur.next();
                    ImageView img_CurentBadge;
                    img_CurentBadge = (ImageView) newItem.findViewById(R.id.img_bonus_h2h_cf_team_budge);
                    // The tag holds the opponent's team id as an Integer, the same form that
                    // onITeamClick reads back with Integer.parseInt.
                    newItem.findViewById(R.id.linear_h2h_challenges_fixtures).setTag(current.teamId);
                    badgeName = Utils.generateBadgeName(current.badgeId, FiTConfig.Badge_Size.kMedium);
                    try {
                        drawableClass = R.drawable.class;
                        Field field = drawableClass.getField(badgeName);
                        int drawableId = field.getInt(null);
                        Drawable drawable = getResources().getDrawable(drawableId);
                        img_CurentBadge.setImageDrawable(drawable);
                    } catch (Exception e) {
                    }

                    TextView teamNameC = (TextView) newItem.findViewById(R.id.text_bonus_h2h_cf_team_name);
                    teamNameC.setText(current.opponentTeam);

                    TextView teamMatchRes = (TextView) newItem.findViewById(R.id.text_bonus_h2h_team_mach_result);
                    // Current challenges show the running score with challenger points first, e.g.
                    // "45 - 38".
                    teamMatchRes.setText(current.challengerPoints + " - " + current.opponentPoints);

                    TextView teamMGRName = (TextView) newItem.findViewById(R.id.text_bonus_h2h_cf_team_mgr_name);
                    teamMGRName.setText(current.managerFirstname + " " + current.managerLastname);

                    TextView teamWager = (TextView) newItem.findViewById(R.id.text_bonus_h2h_cf_team_wager);
                    // The wager line joins the budget prefix, Wager.toString of the money wager,
                    // the budget suffix, then " + " and the credit wager followed by " F/c".
                    teamWager.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                            + Wager.toString(current.wager)
                            + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix)+" + "+current.fitCreditsWager+" F/c");

                    // The present-status icon marks current challenges; upcoming items use the
                    // same layout with the future icon instead.
                    newItem.findViewById(R.id.img_bonus_h2h_cf_status_present).setVisibility(View.VISIBLE);
                    content.addView(newItem);
                }
                
            }
            
            // Add upcoming challenges
            first=true;
            List<HeadtoheadCurrents.UpcomingChallenges> upcomings;
            upcomings = h2hCurrent.upcomingChallenges;
            if (upcomings.size() > 0) {
                Iterator<UpcomingChallenges> iterCur = upcomings.iterator();
                while (iterCur.hasNext()) {
                    // Upcoming challenges reuse the current-challenge item layout and its header
                    // view, with a different title string.
                    newItem = (LinearLayout) li.inflate(R.layout.item_of_h2h_challenge_fixtures_current, content, false);
                    if (first) {
                        newItem.findViewById(R.id.challenge_current_title).setVisibility(View.VISIBLE);
                        TextView temp = (TextView) newItem.findViewById(R.id.item_h2h_challenge_type_title);
                        temp.setText(getString(R.string.text_h2h_challenges_challenge_upcoming));
                        first = false;
                    }
                    HeadtoheadCurrents.UpcomingChallenges upcoming = iterCur.next();
                    ImageView img_CurentBadge;
                    img_CurentBadge = (ImageView) newItem.findViewById(R.id.img_bonus_h2h_cf_team_budge);
                    newItem.findViewById(R.id.linear_h2h_challenges_fixtures).setTag(upcoming.teamId);
                    badgeName = Utils.generateBadgeName(upcoming.badgeId, FiTConfig.Badge_Size.kMedium);
                    try {
                        drawableClass = R.drawable.class;
                        Field field = drawableClass.getField(badgeName);
                        int drawableId = field.getInt(null);
                        Drawable drawable = getResources().getDrawable(drawableId);
                        img_CurentBadge.setImageDrawable(drawable);
                    } catch (Exception e) {
                    }

                    TextView teamNameC = (TextView) newItem.findViewById(R.id.text_bonus_h2h_cf_team_name);
                    teamNameC.setText(upcoming.opponentTeam);

                    TextView teamMatchRes = (TextView) newItem.findViewById(R.id.text_bonus_h2h_team_mach_result);
                    // In place of a score, upcoming items show the gameweek abbreviation string
                    // followed by the week number.
                    teamMatchRes.setText(getString(R.string.game_week_abbr) + upcoming.fixtureWeekId);

                    TextView teamMGRName = (TextView) newItem.findViewById(R.id.text_bonus_h2h_cf_team_mgr_name);
                    teamMGRName.setText(upcoming.managerFirstname + " " + upcoming.managerLastname);

                    TextView teamWager = (TextView) newItem.findViewById(R.id.text_bonus_h2h_cf_team_wager);
                    teamWager.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                            + Wager.toString(upcoming.wager)
                            + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix)+" + "+upcoming.fitCreditsWager+" F/c");

                    // Made visible here because the shared item layout carries both status icons
                    // and each section turns on its own.
                    newItem.findViewById(R.id.img_bonus_h2h_cf_status_future).setVisibility(View.VISIBLE);
                    content.addView(newItem);
                }
                
            }
            
            // Add other request
            List<HeadtoheadCurrents.ChallengeRequests> challengeRequests;
            // Requests from other teams use the request item layout, whose own header is shown on
            // the first item only.
            challengeRequests = h2hCurrent.otherChallengeRequests;
            first=true;
            for (ChallengeRequests request : challengeRequests) {
                newItem = (LinearLayout) li.inflate(R.layout.item_of_h2h_challenge_fixtures_request, content, false);
                if (first) {
                    newItem.findViewById(R.id.challenge_request_title).setVisibility(View.VISIBLE);
                    first = false;
                }

                newItem.findViewById(R.id.linear_h2h_challenges_fixtures_request).setTag(request.teamId);
                TextView name = (TextView) newItem.findViewById(R.id.text_h2h_challenges_fix_team_name);
                TextView manager = (TextView) newItem.findViewById(R.id.text_h2h_challenges_fix_team_mgr_name);
                TextView gw = (TextView) newItem.findViewById(R.id.text_h2h_challenges_fix_team_gw);
                TextView wager = (TextView) newItem.findViewById(R.id.text_h2h_challenges_fix_team_wager);

                ImageView badgeIm = (ImageView) newItem.findViewById(R.id.img_h2h_challenges_fix_team_budge);
                name.setText(request.opponentTeam);
                String fullName = request.managerFirstname + " " + request.managerLastname;
                manager.setText(fullName);
                // Integer.toString of the week is appended to the abbreviation string; week 9
                // gives the abbreviation followed by "9".
                gw.setText(getString(R.string.game_week_abbr) + Integer.toString(request.fixtureWeekId));
                wager.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                        + Wager.toString(request.wager)
                        + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix)+" + "+request.fitCreditsWager+" F/c");

                badgeName = Utils.generateBadgeName(request.badgeId, FiTConfig.Badge_Size.kMedium);
                try {
                    drawableClass = R.drawable.class;
                    Field field = drawableClass.getField(badgeName);
                    int drawableId = field.getInt(null);
                    Drawable drawable = getResources().getDrawable(drawableId);
                    badgeIm.setImageDrawable(drawable);
                } catch (Exception e) {
                    // Unlike the challenge sections, a badge that cannot be resolved in the
                    // request sections is logged.
                    Log.e("H2HChallengesActivity", "Loading budge error! " + e.toString());
                }
                content.addView(newItem);
            }

            // Add own challenge request
            challengeRequests = h2hCurrent.ownChallengeRequests;
            // Own requests reuse the same variable, layout and header view; first is reset so this
            // section gets its own header on its first item.
            first=true;
            for (ChallengeRequests request : challengeRequests) {
                newItem = (LinearLayout) li.inflate(R.layout.item_of_h2h_challenge_fixtures_request, content, false);
                if (first) {
                    newItem.findViewById(R.id.challenge_request_title).setVisibility(View.VISIBLE);
                    first = false;
                }

                newItem.findViewById(R.id.linear_h2h_challenges_fixtures_request).setTag(request.teamId);
                TextView name = (TextView) newItem.findViewById(R.id.text_h2h_challenges_fix_team_name);
                TextView manager = (TextView) newItem.findViewById(R.id.text_h2h_challenges_fix_team_mgr_name);
                TextView gw = (TextView) newItem.findViewById(R.id.text_h2h_challenges_fix_team_gw);
                TextView wager = (TextView) newItem.findViewById(R.id.text_h2h_challenges_fix_team_wager);

                ImageView badgeIm = (ImageView) newItem.findViewById(R.id.img_h2h_challenges_fix_team_budge);
                name.setText(request.opponentTeam);
                String fullName = request.managerFirstname + " " + request.managerLastname;
                manager.setText(fullName);
                gw.setText(getString(R.string.game_week_abbr) + Integer.toString(request.fixtureWeekId));

                wager.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                        + Wager.toString(request.wager)
                        + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix)+" + "+request.fitCreditsWager+" F/c");

                badgeName = Utils.generateBadgeName(request.badgeId, FiTConfig.Badge_Size.kMedium);
                try {
                    drawableClass = R.drawable.class;
                    Field field = drawableClass.getField(badgeName);
                    int drawableId = field.getInt(null);
                    Drawable drawable = getResources().getDrawable(drawableId);
                    badgeIm.setImageDrawable(drawable);
                } catch (Exception e) {
                    Log.e("H2HChallengesActivity", "Loading budge error! " + e.toString());
                }
                content.addView(newItem);
            }
        }

        // Past results go into a separate container, made visible only when there is at least one
        // result; with none, the no-results text is shown instead.
        List<HeadtoheadResult> listResult = h2hResults.headtoheadResults;
        if (listResult.size() > 0) {
            LinearLayout layoutResult = (LinearLayout) findViewById(R.id.layout_bonus_h2h_result);
            layoutResult.setVisibility(View.VISIBLE);

            Iterator<HeadtoheadResult> iterRes = listResult.iterator();
            while (iterRes.hasNext()) {
                HeadtoheadResult results = iterRes.next();

                LayoutInflater inflater = getLayoutInflater();
                View rowView = inflater.inflate(R.layout.item_of_bonus_h2h_result, null, true);
                // Each result row is tagged with the opponent's team id, like the challenge items.
                rowView.setTag(results.teamId);

                TextView teamGameWeek = (TextView) rowView.findViewById(R.id.text_bonus_h2h_res_status);
                // The gameweek label here is "Gw" plus the week, e.g. "Gw14", unlike the "GW" form
                // used for the captain on the players tab.
                teamGameWeek.setText("Gw" + results.fixtureWeekId);

                ImageView imgBadge = (ImageView) rowView.findViewById(R.id.img_bonus_h2h_res_team_budge);
                badgeName = Utils.generateBadgeName(results.badgeId, FiTConfig.Badge_Size.kMedium);
                try {
                    drawableClass = R.drawable.class;
                    Field field = drawableClass.getField(badgeName);
                    int drawableId = field.getInt(null);
                    Drawable drawable = getResources().getDrawable(drawableId);
                    imgBadge.setImageDrawable(drawable);
                } catch (Exception e) {
                }

                TextView teamNameR = (TextView) rowView.findViewById(R.id.text_bonus_h2h_res_team_name);
                teamNameR.setText(results.opponentTeamName);

                TextView teamMatchRes = (TextView) rowView.findViewById(R.id.text_bonus_h2h_res_team_mach_result);
                String resStr = "";
                CompetitionResult result = results.result;
                // WIN, LOSE and DRAW map to fixed English words; any other value leaves the label
                // empty.
                switch (result) {
                case WIN:
                    resStr += "WON";
                    break;
                case LOSE:
                    resStr += "LOST";
                    break;
                case DRAW:
                    resStr += "DRAW";
                    break;
                }
                teamMatchRes.setText(resStr);

                TextView teamMGRName = (TextView) rowView.findViewById(R.id.text_bonus_h2h_res_team_mgr_name);
                teamMGRName.setText(results.managerFirstname + " " + results.managerLastname);

                TextView teamResult = (TextView) rowView.findViewById(R.id.text_bonus_h2h_res_team_result);
                // The score shows challenger points first, e.g. "52 - 47".
                teamResult.setText(results.challengerPoints + " - " + results.opponentPoints);

                TextView teamWager = (TextView) rowView.findViewById(R.id.text_bonus_h2h_result_team_wager);
                teamWager.setText(getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_prefix)
                        + Wager.toString(results.wager)
                        + getString(R.string.text_dialog_alertbox_base_pickiteam_selectionsreview_remaining_budget_sufix)+" + "+results.fitCreditsWager+" F/c");

                layoutResult.addView(rowView);
            }

        } else {
            ((TextView) findViewById(R.id.text_bonus_h2h_result)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks transfers in the background and hands each one to onProgressUpdate, which runs on the
     * UI thread, inflates a row and appends it. Rows appear in list order because progress calls
     * are delivered in the order they were published.
     */
    private class LoadTransfersListAsyncTask extends AsyncTask<Void, TeamTransfer, Void> {
        private LinearLayout layout;
        TeamTransfer t;

        @Override
        protected Void doInBackground(Void... params) {
            layout = (LinearLayout) findViewById(R.id.linear_transfers_players_list);

            Iterator<TeamTransfer> iterator = transfers.iterator();
            while (iterator.hasNext()) {
                t = iterator.next();
                publishProgress(t);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(TeamTransfer... t) {
            // Runs once for each published transfer.
            LayoutInflater inflater = getLayoutInflater();
            View rowView = inflater.inflate(R.layout.item_of_transfers_list_iteam_summary, null, true);

            TextView tran = (TextView) rowView.findViewById(R.id.text_iteam_transfers_tran);
            // isInTransfer false labels the player "Sold" in red; true labels it "Bought" in
            // green.
            if (!t[0].isInTransfer) {
                tran.setText("Sold");
                tran.setTextColor(Color.RED);
            } else {
                tran.setText("Bought");
                tran.setTextColor(Color.GREEN);
            }

            ImageView image = (ImageView) rowView.findViewById(R.id.img_iteam_transfers);
            PlayerPosition pos = t[0].position;
            // Transfers use the single-letter position icons, not the ones used in the players
            // list.
            switch (pos) {
            case DEF:
                image.setImageResource(R.drawable.playerpostype_d);
                break;
            case GK:
                image.setImageResource(R.drawable.playerpostype_g);
                break;
            case MID:
                image.setImageResource(R.drawable.playerpostype_m);
                break;
            case FOR:
                image.setImageResource(R.drawable.playerpostype_f);
                break;
            }

            TextView name = (TextView) rowView.findViewById(R.id.text_transfers_name);
            // surename, teamAbbr, cost and points come from the transfer record itself, not from
            // the current squad.
            name.setText(t[0].surename);

            TextView club = (TextView) rowView.findViewById(R.id.text_transfers_club);
            club.setText(t[0].teamAbbr);

            TextView value = (TextView) rowView.findViewById(R.id.text_transfers_value);
            value.setText(String.valueOf(t[0].cost));

            TextView points = (TextView) rowView.findViewById(R.id.text_transfers_points);
            points.setText(String.valueOf(t[0].points));

            layout.addView(rowView);
        }

        /**
         * Nothing extra happens once the last row has been published.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Opens CaptainActivity with RESULT_CAPITAN as the request code so onActivityResult can
     * recognise its result.
     */
    public void selectCaptan(View v) {
        Intent intent = new Intent(this, CaptainActivity.class);
        intent.putExtra("currentUserTeamId", currentUserTeamId);
        startActivityForResult(intent, RESULT_CAPITAN);
    }

    /**
     * Request code for the captain screen, compared in onActivityResult.
     */
    private static final int RESULT_CAPITAN = 0;

    /**
     * On an OK result from the captain screen, reads team.captain again and writes its status and
     * surname to the captain views bound by the last players pass. Any other result, or a null
     * captain, changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == RESULT_CAPITAN) {
            if (team.captain != null) {
                captainStatus.setText(team.captain.status);
                captainName.setText(team.captain.surname);
            }
        }
    }

    /**
     * Finishes this screen only; unlike onBackPressed it starts no other activity.
     */
    public void home(View v) {
        finish();
    }
    
    /**
     * The availability check runs in ChallengeAsyncTask, which moves on to the challenge screen
     * only if the server reports success.
     */
    public void challenge(View v) {
        ChallengeAsyncTask task = new ChallengeAsyncTask();
        task.execute();
    }

    /**
     * Turns the row's tag back into an index into players; tag 3 opens the fourth player. This
     * holds as long as players keeps the order it had when the rows were built.
     */
    public void clickPlayerItem(View v) {
        selectedPlayer = players.get(Integer.parseInt(v.getTag().toString()));
        showPlayerCard(selectedPlayer);
    }

    /**
     * Same lookup for the pitch slot views, whose tags use the same numbering as the rows.
     */
    public void selectPlayerOnAField(View v) {
        selectedPlayer = players.get(Integer.parseInt(v.getTag().toString()));
        showPlayerCard(selectedPlayer);
    }

    /**
     * Stores the card data in the FiTState singleton for the next screen, marks the player page as
     * opened from here, starts it and finishes this activity, so the card screen does not sit on
     * top of this one.
     */
    private void showPlayerCard(PlayerInTeam player) {
        // Checks the selectedPlayer field rather than the parameter; both callers set the field to
        // the same player they pass in.
        FiTAssertExeption._assert(selectedPlayer != null, "ITeamSummaryPlayersTransfersActivity.showPlayerCard(): "
                + "logic error - player can't be null");
        // Generate player cartd data into singltone
        FiTState.getInstance().putPlayerCardData(new PlayerCardData(player, true, team.teamName, team.badgeId));

        Intent intent = new Intent(this, ITeamPlayerPageActivity.class);

        // Set before the start so the player page can read it when it is created.
        FiTState.IS_PLAYER_FROM_PTH = true;

        startActivity(intent);
        // Close current activity
        finish();
    }

    /**
     * A one-button message dialog used for connection errors and server messages; it can also be
     * closed with back because it is cancelable.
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

    /**
     * A press on the open tab does nothing. Otherwise cached players rebuild the tab at once, or a
     * fetch starts. The flags switch right away, before any fetch ends.
     */
    public void pressedPlayers(View v) {
        if (!isPlayers) {
            if (players != null) {
                updateUIPlayers();
            } else {
                playersTask = new GetSelectedTeamPlayersAsyncTask();
                playersTask.execute();
            }

            isTransfers = false;
            isH2H = false;
            isPlayers = true;
        }
    }

    /**
     * Same pattern for transfers; because a loaded team is reused, this tab may need only the
     * transfers request.
     */
    public void pressedTransfers(View v) {
        if (!isTransfers) {
            if (transfers != null) {
                updateUITransfers();
            } else {
                transfersTask = new GetSelectedTeamTransfersAsyncTask();
                transfersTask.execute();
            }

            isTransfers = true;
            isH2H = false;
            isPlayers = false;
        }
    }

    /**
     * Rebuilds from cached head-to-head data when h2h is non-null; otherwise starts the
     * head-to-head fetch.
     */
    public void pressedH2H(View v) {
        if (!isH2H) {
            if (h2h != null) {
                updateUIH2H();
            } else {
                h2hTask = new GetSelectedTeamH2HAsyncTask();
                h2hTask.execute();
            }
            
            isH2H = true;
            isPlayers = false;
            isTransfers = false;
        }
    }
    
    /**
     * Opens another team in a fresh instance of this activity. The current id is saved as
     * ID_TEAM_SELECTED_OLD and the flag set so back can restore it; the new id must be written
     * before startActivity because the new instance reads it in onCreate. Only one previous id is
     * kept.
     */
    public void onITeamClick(View v) {
        FiTState.IS_OTHER_TEAM_FROM_ITEAM_SUMMARY = true;

        finish();
        FiTState.ID_TEAM_SELECTED_OLD = FiTState.ID_TEAM_SELECTED;
        // The clicked view's tag must be a team id that parses as an int; a tag of 512 selects
        // team 512.
        FiTState.ID_TEAM_SELECTED = Integer.parseInt(v.getTag().toString());
        startActivity(new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class));
    }

    /**
     * Passes the team's userId as the otherManagerId extra and marks the manager screen as opened
     * from here.
     */
    public void goToManagerPage(View v) {
        Intent intent = new Intent(this, ManagerActivity.class);
        FiTState.IS_MANAGER_FROM_ITEAM_SUMMARY = true;
        intent.putExtra("otherManagerId", team.userId);
        startActivity(intent);
    }
    
    /**
     * Finishes this screen and starts the screen it came from, picked by the first true FiTState
     * flag in the order below; if none is set it only finishes. The iTeam branch restores the
     * previous team id and clears its flag, so a second back from that team falls through to the
     * other flags.
     */
    @Override
    public void onBackPressed() {

        finish();

        if (FiTState.IS_OTHER_TEAM_FROM_WORLDCHAMPIONSHIP) {
            startActivity(new Intent(this, WorldChampionshipActivity.class));
        }
        else if (FiTState.IS_OTHER_TEAM_FROM_RICH_LIST) {
            startActivity(new Intent(this, RichListActivity.class));
        }
        else if (FiTState.IS_ITEAM_SUMMARY_FROM_MANAGER) {
            startActivity(new Intent(this, ManagerActivity.class));
        }
        else if (FiTState.IS_OTHER_TEAM_FROM_MINI_LEAGUE) {
            startActivity(new Intent(this, MiniLeagueActivity.class));
        }
        else if (FiTState.IS_OTHER_TEAM_FROM_BONUS_H2H) {
            startActivity(new Intent(this, BonusH2HActivity.class));
        }
        else if (FiTState.IS_OTHER_TEAM_FROM_HEAD2HEAD_CHALLENGE) {
            startActivity(new Intent(this, H2HChallengesActivity.class));
        }
        else if (FiTState.IS_OTHER_TEAM_FROM_LIVE_SCORES_H2H) {
            startActivity(new Intent(this, MatchCentreActivity.class));
        }
        else if (FiTState.IS_OTHER_TEAM_FROM_ITEAM_SUMMARY) {
            FiTState.ID_TEAM_SELECTED = FiTState.ID_TEAM_SELECTED_OLD;
            FiTState.IS_OTHER_TEAM_FROM_ITEAM_SUMMARY = false;
            startActivity(new Intent(this, ITeamSummaryPlayersTransfersH2HActivity.class));
        }
        else if (FiTState.IS_ACTIVITY_FROM_NEWSFEED) {
            startActivity(new Intent(this, NewsfeedActivity.class));
        }
    }

    /**
     * Loads one shirt off the UI thread. Its arguments are, by index: club abbreviation, the
     * string "true" for the goalkeeper shirt or anything else for the club shirt, and the
     * ImageView to fill.
     */
    private class LoadShirtAsyncTask extends AsyncTask<Object, Object, BitmapDrawable> {
        ImageView image;
        @Override
        protected BitmapDrawable doInBackground(Object... params) {
            // The target view is kept in a field for onPostExecute, which runs later on the UI
            // thread.
            image=(ImageView)params[2];
            BitmapDrawable imageHirtDrawable;
            // equals compares with the string "true", so only that exact string selects the
            // goalkeeper shirt.
            if (params[1].equals("true")) {
                imageHirtDrawable = PlayerShirtManager.getInsatnce().getGoalkeeperImage();    
            }
            else {
                imageHirtDrawable = PlayerShirtManager.getInsatnce().getImage((String) params[0]);
            }
            return imageHirtDrawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // Runs on the UI thread and scales the loaded shirt to the blank-shirt size. If no
            // image came back, the null access is caught and the blank shirt is shown instead.
            try{
                Bitmap bm = result.getBitmap();
                bm=getResizedBitmap(bm, shirtHeight, shirtWidth);
                image.setImageBitmap(bm);
            }catch(NullPointerException e){
                image.setImageResource(R.drawable.pitchview_playershirt_blank);
            }
        }
    }

    /**
     * Loads the team and its players. Cancelling the loading dialog cancels the task and closes
     * the activity; otherwise onPostExecute builds the players tab or shows a connection error.
     */
    private class GetSelectedTeamPlayersAsyncTask extends AsyncTask<Void, Void, Void> {
        ClientError err;

        @Override
        protected void onPreExecute() {
            // Each run creates a new dialog and stores it in the shared field, replacing any
            // earlier reference.
            dialogLoading = new Dialog(ITeamSummaryPlayersTransfersH2HActivity.this, R.style.NewDialog);
            View view = LayoutInflater.from(ITeamSummaryPlayersTransfersH2HActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
            dialogLoading.setContentView(view);
            dialogLoading.setCancelable(true);
            dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // cancel(false) lets doInBackground finish but keeps onPostExecute from
                    // running, so a cancelled load does not build the tab.
                    playersTask.cancel(false);
                    finish();
                }
            });
            dialogLoading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The fetch comes before the TeamManager lookup that reads the team back by id.
                ClientOperation.getInstance().getUserTeam(teamId);
                team = TeamManager.getInstance().getTeamForId(teamId);
                players = team.players;

                // players and team.players are the same list, so this in-place sort also reorders
                // the team's own list.
                Collections.sort(players, new SortPeakITeamPlayerList());
                // err carries the outcome to onPostExecute, since views are touched only there, on
                // the UI thread.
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
            // NO_ERROR builds the players tab and CONNECTION_ERROR shows the error dialog; the
            // loading dialog is dismissed after the switch.
            switch (err) {
            case NO_ERROR:
                updateUIPlayers();
                break;
            case CONNECTION_ERROR:
                showDialog(getString(R.string.dialog_internet_connection_error_message));
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
                break;
            }
            dialogLoading.dismiss();
        }
    }

    /**
     * Loads transfers, fetching the team first only if no task has set it yet. This task keeps its
     * own loading dialog field, separate from the activity's.
     */
    private class GetSelectedTeamTransfersAsyncTask extends AsyncTask<Void, Void, Void> {
        ClientError err;
        private Dialog dialogLoading;

        @Override
        protected void onPreExecute() {
            dialogLoading = new Dialog(ITeamSummaryPlayersTransfersH2HActivity.this, R.style.NewDialog);
            View view = LayoutInflater.from(ITeamSummaryPlayersTransfersH2HActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
            dialogLoading.setContentView(view);
            dialogLoading.setCancelable(true);
            dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    transfersTask.cancel(false);
                    finish();
                }
            });
            dialogLoading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A team already loaded by another task is reused, so opening this tab after the
                // players tab costs only the transfers request.
                if (team == null) {
                    ClientOperation.getInstance().getUserTeam(teamId);
                    team = TeamManager.getInstance().getTeamForId(teamId);
                }
                ClientOperation.getInstance().getTransfers(teamId);

                // This reads transfers from the team loaded by the players task, or loaded above
                // when that task did not set it.
                transfers = team.getTransfers();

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
            // Success builds the transfers tab; a connection error shows the error dialog.
            switch (err) {
            case NO_ERROR:
                updateUITransfers();
                break;
            case CONNECTION_ERROR:
                showDialog(getString(R.string.dialog_internet_connection_error_message));
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
                break;
            }
            dialogLoading.dismiss();
        }
    }

    /**
     * Asks the server whether the current user's team can challenge this team. The loading dialog
     * is not cancelable, so the user waits for the answer.
     */
    private class ChallengeAsyncTask extends AsyncTask<Void, Void, AvailableHeadtoheadResponce> {

        ClientError err;

        @Override
        protected void onPreExecute() {
            dialogLoading = new Dialog(ITeamSummaryPlayersTransfersH2HActivity.this, R.style.NewDialog);
            View view = LayoutInflater.from(ITeamSummaryPlayersTransfersH2HActivity.this)
                    .inflate(R.layout.dialog_alertbox_loading, null);
            dialogLoading.setContentView(view);
            dialogLoading.setCancelable(false);
            dialogLoading.show();
        }

        @Override
        protected AvailableHeadtoheadResponce doInBackground(Void... params) {
            AvailableHeadtoheadResponce aH2HResponse = null;
            try {
                // The current user's team id goes first and the viewed team's id second. The
                // response is also stored in FiTState, and fixture weeks are fetched before the
                // next screen opens.
                aH2HResponse = ClientOperation.getInstance().getHeadtoheadAvailable(
                        TeamManager.getInstance().getCurrentUserTeamId(), teamId);
                FiTState.getInstance().setAvailableHeadtoheadResponce(aH2HResponse);
                ClientOperation.getInstance().getFixtureWeeks();

                err = ClientError.NO_ERROR;
            } catch (FiTConnectionExeption exeption) {
                err = ClientError.CONNECTION_ERROR;
            } catch (FiTWrongServerResponce responce) {
                err = ClientError.WRONG_SERVER_RESPONCE;
            }

            // Stays null when a request throws; onPostExecute reads the result only in the
            // NO_ERROR branch.
            return aH2HResponse;
        }

        @Override
        protected void onPostExecute(AvailableHeadtoheadResponce result) {
            switch (err) {
            case NO_ERROR:
                // A successful check selects this team, sets ID_MINILEAGUE to 0 and sets the
                // competition entry flag before opening ChallengeITeamActivity; a refusal shows
                // the server's description text.
                if (result.isOperationSuccess) {
                    FiTState.ID_TEAM_SELECTED = teamId;
                    FiTState.ID_MINILEAGUE = 0;
                    FiTState.IS_ACTIVITY_FROM_COMPETITION = true;
                    // finish comes before startActivity, so this screen does not stay under the
                    // challenge screen.
                    finish();
                    startActivity(new Intent(ITeamSummaryPlayersTransfersH2HActivity.this, ChallengeITeamActivity.class));
                } else {
                    showDialog(result.description);
                }
                break;
            case CONNECTION_ERROR:
                showDialog(getString(R.string.dialog_internet_connection_error_message));
                break;
            }
            dialogLoading.dismiss();
        }
    }

    /**
     * Loads the head-to-head current challenges and results for the team, fetching the team too if
     * it is still null, then builds the tab.
     */
    private class GetSelectedTeamH2HAsyncTask extends AsyncTask<Void, Void, Void> {
        ClientError err;

        @Override
        protected void onPreExecute() {
            dialogLoading = new Dialog(ITeamSummaryPlayersTransfersH2HActivity.this, R.style.NewDialog);
            View view = LayoutInflater.from(ITeamSummaryPlayersTransfersH2HActivity.this).inflate(R.layout.dialog_alertbox_loading, null);
            dialogLoading.setContentView(view);
            dialogLoading.setCancelable(true);
            dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    h2hTask.cancel(false);
                    finish();
                }
            });
            dialogLoading.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                if (team == null) {
                    ClientOperation.getInstance().getUserTeam(teamId);
                    team = TeamManager.getInstance().getTeamForId(teamId);
                }
                // Both requests run before the manager lookups below, which read the fetched data
                // by team id.
                ClientOperation.getInstance().getHeadtoheadCurrents(teamId);
                ClientOperation.getInstance().getHeadtoheadResults(teamId);

                // h2hCurrent and h2hResults are assigned together, so updateUIH2H gets a matching
                // pair.
                h2hCurrent = HeadToHeadManager.getInsatnce().getHeadtoheadCurrents(teamId);
                h2hResults = HeadToHeadManager.getInsatnce().getHeadtoheadResults(teamId);
                err = ClientError.NO_ERROR;
            } catch (FiTConnectionExeption exeption) {
                err = ClientError.CONNECTION_ERROR;
            } catch (FiTWrongServerResponce e) {
                e.printStackTrace();
                err = ClientError.WRONG_SERVER_RESPONCE;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Success builds the head-to-head tab; a connection error shows the error dialog.
            switch (err) {
            case NO_ERROR:
                updateUIH2H();
                break;
            case CONNECTION_ERROR:
                showDialog(getString(R.string.dialog_internet_connection_error_message));
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
                break;
            }
            dialogLoading.dismiss();
        }

    }
}

/*
 * Shows one player's profile page: stats, value, form, upcoming fixtures, betting odds, plus
 * buy/sell and shortlist controls. onCreate binds the views and reads the PlayerModel passed in
 * the "player" extra. Each onResume redraws the player data, which also works out the purchase
 * state, and requests form and odds JSON from LoadManager. A non-null reply from LoadManager is
 * parsed at once; otherwise mMessageReceiver picks the data out of a later "loadmanagerloadeddata"
 * broadcast whose url extra matches requestUrl or oddsRequestUrl. The purchase state set while
 * drawing is what buySellButtonPressed later acts on through FiTGameEngine.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.LinkManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.ShortlistManager;
import com.bridatro.fitepl1213.model.FormModel;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.model.UpcomingModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITeamPlayerPageActivity extends Activity
{
    /**
     * Log tag built from the class name and used by every Log.v call in this activity.
     */
    private static final String TAG = ITeamPlayerPageActivity.class.getName();

    /**
     * Taken from the intent in onCreate and used by almost every method; onResume draws and
     * requests nothing when it is null.
     */
    private PlayerModel player;

    private Context mContext;
    /**
     * Set only in displayPlayerData, so it stays null until the first onResume;
     * buySellButtonPressed and its dialog listener branch on it.
     */
    private FiTGameEngine.PurchaseState mPurchaseState;

    /**
     * Only the first five entries are shown; dataLoaded clears and refills it only when the reply
     * has a "form" key.
     */
    private ArrayList<FormModel> formList = new ArrayList<>();
    /**
     * Same rules as formList, filled from the "upcoming" key.
     */
    private ArrayList<UpcomingModel> upcomingList = new ArrayList<>();
    /**
     * String form of the current user team id, read once in onCreate and used as the shortlist
     * key.
     */
    private String                   mCurrentTeamId;

    /**
     * Last form URL requested; the receiver compares a broadcast's url extra against it to decide
     * the data belongs to the form/upcoming request.
     */
    private String requestUrl;
    /**
     * Last odds URL requested; it stays null when no address was known, so no broadcast can be
     * routed to the odds handler.
     */
    private String oddsRequestUrl;

    private LinearLayout buySellBase;
    private Button buySellBtn;

    private TextView upcomingFixturesLoading;
    private TextView position;
    private TextView surname;
    private TextView gamesPlayed;
    private TextView pointsWeek;
    private TextView club;
    private TextView points;
    private TextView cleanSheets;
    private TextView goalsConcd;
    private TextView assists;
    private TextView goalsScored;
    private TextView redCards;
    private TextView saves;
    private TextView pensMissed;
    private TextView current;
    private TextView change;
    private TextView high;
    private TextView low;
    private ImageView imgPlayer;
    private ImageView imgStat;

    private TextView currentFormLoading;
    private LinearLayout formLayout;
    private LinearLayout upcomingLayout;

    private LinearLayout dabbleOddsLayout; //used to show dabble bet button
    /**
     * Shows the odds text, with the odds name and fractional price coloured.
     */
    private TextView     dabbleOddsLbl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup returns null.
        setContentView(R.layout.l_iteam_player_page);

        mContext = this;

        // Kept only locally; its selected state mirrors shortlist membership and shortListPressed
        // later toggles it through the view it receives.
        Button btn = (Button) findViewById(R.id.shortlistBtn);

        current = (TextView) findViewById(R.id.text_player_value_current_iteam_summary);
        change = (TextView) findViewById(R.id.text_player_value_change_iteam_summary);
        high = (TextView) findViewById(R.id.text_player_value_high_iteam_summary);
        low = (TextView) findViewById(R.id.text_player_value_low_iteam_summary);
        buySellBtn = (Button) findViewById(R.id.btn_player_sell);
        surname = (TextView) findViewById(R.id.playerName);
        points = (TextView) findViewById(R.id.player_card_points);
        position = (TextView) findViewById(R.id.txt_player_iteam_position);
        imgStat = (ImageView) findViewById(R.id.image_player_iteam_status);
        club = (TextView) findViewById(R.id.text_player_club);

        goalsConcd = (TextView) findViewById(R.id.text_player_game_statistics_goals_concd);
        pointsWeek = (TextView) findViewById(R.id.text_player_game_statistics_points_week);
        gamesPlayed = (TextView) findViewById(R.id.text_player_game_statistics_games_played);
        goalsScored = (TextView) findViewById(R.id.text_player_game_statistics_goals_scored);
        assists = (TextView) findViewById(R.id.text_player_game_statistics_assists);
        cleanSheets = (TextView) findViewById(R.id.text_player_game_statistics_clean_sheets);
        redCards = (TextView) findViewById(R.id.text_player_game_statistics_redcards);
        saves = (TextView) findViewById(R.id.text_player_game_statistics_saves);
        pensMissed = (TextView) findViewById(R.id.text_player_game_statistics_pensmissed);

        upcomingFixturesLoading = findViewById(R.id.text_upcoming_loading);
        currentFormLoading = findViewById(R.id.text_current_loading);

        formLayout = findViewById(R.id.current_form);
        upcomingLayout = findViewById(R.id.upcoming_fixtures);
        buySellBase = findViewById(R.id.buySellBase);
        imgPlayer = findViewById(R.id.playerImg);

        dabbleOddsLayout = findViewById(R.id.dabbleOddsLayout);
        dabbleOddsLbl = findViewById(R.id.dabbleOddsLbl);

        Intent intent = getIntent();
        // May be null if the caller put no "player" extra.
        PlayerModel model = (PlayerModel) intent.getSerializableExtra("player");
        player = model;

        // ShortlistManager takes the team id as a String, so the numeric id is converted here.
        mCurrentTeamId = String.valueOf(TeamManager.getInstance().getCurrentUserTeamId());

        //check if player is short listed
        boolean isShortListed = false;
        // On a JSONException isShortListed stays false and the button starts unselected.
        try
        {
            isShortListed = ShortlistManager.getInstance().isPlayerShortlisted(player.getPlayerId(), mCurrentTeamId);
        }
        catch(JSONException ex)
        {
            Log.v(TAG, "Had a problem when talking to the shortlistmanager: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }

        btn.setSelected(isShortListed);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //listen for load manager's load complete notification
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));

        if(player != null)
        {
            // Drawn first because it sets mPurchaseState; both loads pass false so LoadManager may
            // answer from data it already holds.
            displayPlayerData();
            getActivityData(false);
            getOddsData(false);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * User has clicked the dabble odds button
     *
     * @param view button pressed
     */
    public void dabbleOddsPressed(View view)
    {
        // The view's tag is the odds JSONObject that oddsDataLoaded stored on the odds layout; a
        // missing tag or wrong type throws and lands in the catch below.
        try
        {
            JSONObject oddsJSON = (JSONObject)view.getTag();

            String dabbleLink;
            // A non-empty "link" from the server wins; otherwise a URL is built from the odds
            // "id", e.g. id "123" gives the fragment "s_123" and the tag segment "fit_player_bet".
            if(oddsJSON.optString("link", "").length() > 0)
            {
                dabbleLink = oddsJSON.optString("link", "");
            }
            else
            {
                dabbleLink = String.format(Locale.ENGLISH, "https://www.dabblebet.com/sportsbook/#s_%s?btag=fit_%s_bet&utm_source=fit&utm_medium=androidapp", oddsJSON.optString("id", ""), "player");
            }

            // Firebase Analytics
            Bundle bundle = new Bundle();
            // The event is logged before the link check, so a press is counted even when no link
            // gets opened.
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "playerodds");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "placebet");
            bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, oddsJSON.optString("bettype", ""));
            FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

            if(dabbleLink != null && dabbleLink.length() > 0)
            {
                LinkManager.getInstance().openLink(dabbleLink, false, false, true, this);
            }
        }
        catch(Exception ex)
        {
            Log.v(TAG, "Error when moving to dabble");
            ex.printStackTrace();
        }

    }

    private void getOddsData(boolean isForceUpdate)
    {

        // The odds request needs a country code, so with no known address nothing is requested and
        // the odds row is left as it is.
        Address lastAddress = FiTLocationManager.getInstance().getLastAddress();

        if(lastAddress != null)
        {
            // Arguments fill the configured format in order: session id, player id, country code,
            // then "player".
            oddsRequestUrl = String.format(Locale.ENGLISH, FiTConfig.g_playerodds_url, SessionManager.getInstance().getDefaultSessionID(), player.getPlayerId(), lastAddress.getCountryCode(), "player");

            // 1000 * 60 * 2 is 120000 ms, two minutes, passed to LoadManager for this URL; the
            // form request passes ten minutes.
            String jsonLoad = LoadManager.getInstance().dataForURLString(oddsRequestUrl, isForceUpdate, 1000 * 60 * 2);

            if(jsonLoad != null)
            {
                try
                {
                    oddsDataLoaded(jsonLoad);
                }
                catch(JSONException ex)
                {
                    Log.v(TAG, "JSON error when parsing server response for player odds: " + ex.getLocalizedMessage());
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses an odds reply and, only if every level is present, fills and shows the odds row.
     */
    private void oddsDataLoaded(String jsonResult) throws JSONException
    {
        if(jsonResult != null)
        {
            JSONObject oddsObject = new JSONObject(jsonResult);

            // A missing "responsecode" defaults to 5, so only an explicit 0 counts as success.
            int responseCode = oddsObject.optInt("responsecode", 5);
            if(responseCode == 0)
            {
                JSONObject data = oddsObject.optJSONObject("data");

                if(data != null)
                {
                    JSONObject odds = data.optJSONObject("odds");
                    if(odds != null)
                    {
                        // The odds name and fractional price are passed as the words to colour in
                        // dabbleRed within the "text" string.
                        ArrayList<String> highlightedWords = new ArrayList<>();
                        highlightedWords.add(odds.optString("name", ""));
                        highlightedWords.add(odds.optString("fractional", ""));

                        SpannableStringBuilder ssb = Utils.stringWithColouredWords(mContext, odds.optString("text", ""), highlightedWords, R.color.dabbleRed);

                        dabbleOddsLbl.setText(ssb, TextView.BufferType.NORMAL);
                        // Marquee-style scrolling in a TextView only runs while the view is
                        // selected.
                        dabbleOddsLbl.setSelected(true); //selected so the label can scroll
                        dabbleOddsLayout.setVisibility(View.VISIBLE);
                        // The tag carries the odds object to dabbleOddsPressed when the row is
                        // tapped.
                        dabbleOddsLayout.setTag(odds);
                    }
                }
            }
        }
    }

    private void getActivityData(boolean isForceUpdate)
    {
        // The spinner is dismissed below only when data comes back at once; otherwise it stays up
        // until mMessageReceiver dismisses it.
        LoadingView.showLoading(this, true);
        // Unlike the odds URL, this format uses the default locale; requestUrl is stored so the
        // receiver can match the later broadcast.
        requestUrl = String.format(FiTConfig.g_getplayerform_url, SessionManager.getInstance().getDefaultSessionID(), player.getPlayerId());

        // 1000 * 60 * 10 is 600000 ms, ten minutes.
        String jsonLoad = LoadManager.getInstance().dataForURLString(requestUrl, isForceUpdate, 1000 * 60 * 10);

        if(jsonLoad != null)
        {
            LoadingView.dismissLoading();
            try
            {
                dataLoaded(jsonLoad);
            }
            catch(JSONException e)
            {
                Log.v(TAG, "JSON error when parsing server response for player form: " + e.getLocalizedMessage());
                e.printStackTrace();

                // Redraws from whatever the lists now hold, so the "loading" labels are replaced
                // even when parsing failed; a failure partway through an array leaves that list
                // partly filled.
                displayUpcoming();
                displayForm();
            }
        }

    }

    /**
     * Each key replaces its list only when present, so a reply without "upcoming" keeps the
     * previous fixtures; getJSONArray throws if the key holds something other than an array.
     */
    private void dataLoaded(String jsonResult) throws JSONException
    {
        if(jsonResult != null)
        {
            //parsing done here...
            JSONObject jsonObject = new JSONObject(jsonResult);

            if(jsonObject.has("form"))
            {
                formList.clear();

                JSONArray formJSON = jsonObject.getJSONArray("form");

                if(formJSON != null)
                {
                    for(int i = 0; i < formJSON.length(); i++)
                    {
                        FormModel form = new FormModel(formJSON.getJSONObject(i));
                        formList.add(form);
                    }
                }
            }

            if(jsonObject.has("upcoming"))
            {
                upcomingList.clear();

                JSONArray upcomingJSON = jsonObject.getJSONArray("upcoming");

                if(upcomingJSON != null)
                {
                    for(int i = 0; i < upcomingJSON.length(); i++)
                    {
                        UpcomingModel upcoming = new UpcomingModel(upcomingJSON.getJSONObject(i));
                        upcomingList.add(upcoming);
                    }
                }
            }

            // Both sections are redrawn even if only one key was present.
            displayUpcoming();
            displayForm();

        } else
        {
            Utils.simpleAlert(this, mContext.getString(R.string.failedtogetplayerformandupcomingfixtures));
        }
    }

    /**
     * Rebuilds the form rows from scratch; removeAllViews stops repeated calls (resume plus
     * broadcast) from stacking duplicate rows.
     */
    private void displayForm()
    {
        if(formList.size() > 0)
        {
            currentFormLoading.setVisibility(View.GONE);
            formLayout.removeAllViews();

            // Caps the rows at five: a list of eight shows entries 0 to 4, a list of two shows
            // both.
            for(int i = 0; i < Math.min(5, formList.size()); i++)
            {
                FormModel form = formList.get(i);

                LayoutInflater inflater = getLayoutInflater();
                // With a non-null root and no attach flag, inflate attaches the item to the new
                // LinearLayout and returns that wrapper, so the wrapper is what gets added below.
                View layout = inflater.inflate(R.layout.item_of_player_current_form, new LinearLayout(this));

                TextView dataTV = layout.findViewById(R.id.text_player_current_data);
                TextView opponentTV = layout.findViewById(R.id.text_player_current_opponent);
                TextView resultTV = layout.findViewById(R.id.text_player_current_result);
                TextView pointsTV = layout.findViewById(R.id.text_player_current_points);

                // E.g. result "W" with scores 2 and 1 shows "W (2-1)".
                String resultString = form.getResult() + " (" + form.getHomescore() + "-" + form.getAwayscore() + ")";

                // Points arrive as a String and are parsed to test the sign; "-1" turns red, "0"
                // keeps the layout colour.
                if(Integer.valueOf(form.getPoints()) < 0)
                {
                    pointsTV.setTextColor(Color.RED);
                }

                dataTV.setText(form.getDate());
                opponentTV.setText(form.getOpposition());
                pointsTV.setText(form.getPoints());
                resultTV.setText(resultString);

                formLayout.addView(layout);
            }

        } else
        {
            currentFormLoading.setVisibility(View.VISIBLE);
            currentFormLoading.setText(mContext.getString(R.string.thisplayerhasnocurrentformtodisplay));
        }
    }

    /**
     * Same rebuild and five-row cap as displayForm, for fixtures, showing location, date and
     * opponent.
     */
    private void displayUpcoming()
    {
        if(upcomingList.size() > 0)
        {
            upcomingFixturesLoading.setVisibility(View.GONE);
            upcomingLayout.removeAllViews();

            for(int i = 0; i < Math.min(5, upcomingList.size()); i++)
            {
                UpcomingModel upcoming = upcomingList.get(i);

                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.item_of_player_upcoming_fixtures, new LinearLayout(this));

                TextView dataTV = layout.findViewById(R.id.text_player_upcoming_data);
                TextView opponentTV = layout.findViewById(R.id.text_player_upcoming_opponent);
                TextView homeAwayTV = layout.findViewById(R.id.text_player_upcoming_home_away);

                homeAwayTV.setText(upcoming.getLocation());
                dataTV.setText(upcoming.getDate());
                opponentTV.setText(upcoming.getOpposition());

                upcomingLayout.addView(layout);
            }
        } else
        {
            upcomingFixturesLoading.setVisibility(View.VISIBLE);
            upcomingFixturesLoading.setText(mContext.getString(R.string.thisplayerhasnoupcomingfixtures));
        }

    }

    /**
     * Fills every player view from the model, then works out the purchase state and styles the
     * buy/sell button to match.
     */
    private void displayPlayerData()
    {
        // Full name is forename, one space, surname.
        surname.setText(String.format(Locale.getDefault(), "%s %s", player.getForename(), player.getSurname()));
        points.setText(player.getPoints());
        club.setText(player.getTeamName());
        pointsWeek.setText(player.getWeekPoints());
        gamesPlayed.setText(player.getStarts());
        goalsScored.setText(player.getGoals());
        assists.setText(player.getAssists());
        cleanSheets.setText(player.getCleansheets());
        goalsConcd.setText(player.getConcedes());
        redCards.setText(player.getRedcards());
        saves.setText(player.getSaves());
        pensMissed.setText(player.getPensmissed());

        // High, low and current values all go through the value_format string resource.
        high.setText(String.format(Locale.getDefault(), getString(R.string.value_format), player.getHighestValue()));
        low.setText(String.format(Locale.getDefault(), getString(R.string.value_format), player.getLowestValue()));
        current.setText(String.format(Locale.getDefault(), getString(R.string.value_format), player.getValue()));

        String url = player.getImage();
        // An empty URL skips Picasso, so the image view keeps whatever the layout gave it.
        if(url.length() > 0)
        {
            Picasso.get().load(url).into(imgPlayer);
        }

        String valueChangeDirection = player.getValueChangeDirection();

        String valueChangePercentage;
        //format value change to 1 decimal place
        if(player.getValueChangePercentage().length() > 0)
        {
            // "#.#" keeps at most one decimal with HALF_UP: "2.35" gives "2.4" and "3.0" gives
            // "3"; only the empty fallback below shows "0.0".
            DecimalFormat df = new DecimalFormat("#.#");
            df.setRoundingMode(RoundingMode.HALF_UP);
            valueChangePercentage = df.format(Double.parseDouble(player.getValueChangePercentage()));
        } else
        {
            //no value given, so default to 0
            valueChangePercentage = "0.0";
        }

        // "d" gives a minus prefix in red, "u" a plus in green, anything else no sign in white;
        // e.g. "u" with "2.4" shows "+2.4%".
        if(valueChangeDirection.equalsIgnoreCase("d"))
        {
            change.setText(String.format(Locale.getDefault(), "-%s%%", valueChangePercentage));
            change.setTextColor(getResources().getColor(R.color.red));
        } else if(valueChangeDirection.equalsIgnoreCase("u"))
        {
            change.setText(String.format(Locale.getDefault(), "+%s%%", valueChangePercentage));
            change.setTextColor(getResources().getColor(R.color.greenText));
        } else
        {
            change.setText(String.format(Locale.getDefault(), "%s%%", valueChangePercentage));
            change.setTextColor(getResources().getColor(R.color.whiteColor));
        }

        // Codes are matched ignoring case; any value other than gk, def or mid gets the forward
        // background.
        String pos = player.getPosition();
        if(pos.equalsIgnoreCase("gk"))
        {
            this.position.setBackgroundResource(R.drawable.playerpostype_goalkeeper);
        } else if(pos.equalsIgnoreCase("def"))
        {
            this.position.setBackgroundResource(R.drawable.playerpostype_defender);
        } else if(pos.equalsIgnoreCase("mid"))
        {
            this.position.setBackgroundResource(R.drawable.playerpostype_midfielder);
        } else
        {
            this.position.setBackgroundResource(R.drawable.playerpostype_forward);
        }

        this.position.setText(Utils.getPlayerPosTxt(mContext, pos, Utils.PlayerPosImgSizes.eLargePlayerPos));

        // Status codes other than i, s, d and m leave the status image as the layout set it.
        String status = player.getStatus();

        if(status.equalsIgnoreCase("i"))
        {
            imgStat.setImageResource(R.drawable.playerstatus_injured);
        } else if(status.equalsIgnoreCase("s"))
        {
            imgStat.setImageResource(R.drawable.playerstatus_suspended);
        } else if(status.equalsIgnoreCase("d"))
        {
            imgStat.setImageResource(R.drawable.playerstatus_doubt);
        } else if(status.equalsIgnoreCase("m"))
        {
            imgStat.setImageResource(R.drawable.playerstatus_expremierleague);
        }

        // Boolean.valueOf gives true only for "true" in any case, and that forces ENoOption
        // without asking the game engine.
        if(Boolean.valueOf(player.getUnavailable()))
        {
            mPurchaseState = FiTGameEngine.PurchaseState.ENoOption;
        } else
        {
            mPurchaseState = FiTGameEngine.getInstance(mContext).purchaseStateForPlayer(player);
        }

        // States other than the three handled here leave the button as it was.
        if(mPurchaseState == FiTGameEngine.PurchaseState.ESellPlayer)
        {
            buySellBtn.setText(getString(R.string.sellUpper));
            buySellBtn.setBackgroundResource(R.drawable.imp_1_white);
            buySellBtn.setTextColor(getResources().getColor(R.color.BtnTextLightBg));
            buySellBase.setBackgroundResource(R.drawable.floating_sell_button);
        } else if(mPurchaseState == FiTGameEngine.PurchaseState.EBuyPlayer)
        {
            buySellBtn.setText(getString(R.string.buyUpper));
            buySellBtn.setBackgroundResource(R.drawable.imp_1_white);
            buySellBtn.setTextColor(getResources().getColor(R.color.BtnTextLightBg));
            buySellBase.setBackgroundResource(R.drawable.floating_buy_button);
        } else if(mPurchaseState == FiTGameEngine.PurchaseState.ENoOption)
        {
            buySellBtn.setText("");
            buySellBtn.setBackgroundResource(R.drawable.imp_1_blue);
            buySellBtn.setTextColor(getResources().getColor(R.color.BtnTextLightBg));
            // The empty button cannot be clicked, and buySellButtonPressed also returns early for
            // ENoOption.
            buySellBtn.setClickable(false);
        }
    }

    /**
     * Either applies the buy or sell at once, when a team selection or transfer is already under
     * way, or asks whether to transfer now or schedule it.
     */
    public void buySellButtonPressed(View view)
    {
        if(mPurchaseState == FiTGameEngine.PurchaseState.ENoOption)
        {
            return;
        }

        // activeTransfer of -1 means no transfer is active, so this branch runs during team
        // selection or an open transfer.
        if(FiTGameEngine.getInstance(mContext).isSelectingTeam || FiTGameEngine.getInstance(mContext).activeTransfer != -1)
        {
            //there is a transfer already happening or we are selecting a team, no need for options here - just do this
            if(mPurchaseState == FiTGameEngine.PurchaseState.EBuyPlayer)
            {
                FiTGameEngine.getInstance(mContext).buyPlayer(player);
            } else if(mPurchaseState == FiTGameEngine.PurchaseState.ESellPlayer)
            {
                FiTGameEngine.getInstance(mContext).sellPlayer(player);
            }

            // During team selection the page just closes; otherwise it opens the scheduled
            // transfers list.
            if(FiTGameEngine.getInstance(mContext).isSelectingTeam)
            {
                //close view to continue selecting team, scheduling doesn't apply here
                finish();
            } else
            {
                //move to scheduled transfers view
                Intent i = new Intent(this, ScheduledTransfersActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //clears activity stack above this one
                startActivity(i);
            }

        } else
        {
            //display option to perform immediately or schedule
            Utils.customAlert(mContext, mContext.getString(R.string.wouldyouliketocompletethistransfernoworscheduleforlater), mContext.getString(R.string.schedule), mContext.getString(R.string.now), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // At most one of these is set: inPlayer for a buy, outPlayer for a sell.
                    PlayerModel inPlayer = null;
                    PlayerModel outPlayer = null;
                    if(mPurchaseState == FiTGameEngine.PurchaseState.EBuyPlayer)
                    {
                        inPlayer = player;
                    }

                    if(mPurchaseState == FiTGameEngine.PurchaseState.ESellPlayer)
                    {
                        outPlayer = player;
                    }

                    if(which == DialogInterface.BUTTON_NEGATIVE)
                    {
                        //do the transfer now....
                        if(FiTGameEngine.getInstance(mContext).isPreSeason)
                        {
                            Utils.customAlert(mContext, mContext.getString(R.string.youcanmakeunlimitedchangestoyourlineupuntilthenextmatchstarts), mContext.getString(R.string.ok), null, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    FiTGameEngine gameEngine = FiTGameEngine.getInstance(mContext);

                                    gameEngine.transfersCommited(false);
                                    gameEngine.startPickingNewTeam(gameEngine.teamWithTransfersIncluded());

                                    Intent intent = new Intent (mContext, PickiTeam.class);
                                    intent.putExtra("updatingTeam", true);
                                    mContext.startActivity(intent);
                                }
                            });

                        } else
                        {
                            // Outside pre-season the engine starts a transfer with this player on
                            // the in or out side, using the transfers view.
                            FiTGameEngine.getInstance(mContext).startNewTransfer(null, inPlayer, outPlayer, null, FiTGameEngine.GameEngineViews.ETransfersView);
                        }
                    } else
                    {
                        Intent intent = new Intent(mContext, FixtureSelectorActivity.class);

                        // ENoOption returned early, so only a sell reaches the else branch and
                        // passes the player as "outPlayer".
                        if(mPurchaseState == FiTGameEngine.PurchaseState.EBuyPlayer)
                        {
                            intent.putExtra("inPlayer", player);
                        } else
                        {
                            intent.putExtra("outPlayer", player);
                        }

                        mContext.startActivity(intent);
                    }
                }
            });

        }

    }

    /**
     * The view is the shortlist button; its selected state flips only when ShortlistManager
     * reports success, so a failed add or remove leaves it unchanged.
     */
    public void shortListPressed(View view)
    {
        //if it's selected...
        if(view.isSelected())
        {
            //...remove it from shortlist
            try
            {
                // A JSONException here is logged and the button keeps its selected state.
                if(ShortlistManager.getInstance().removePlayerFromShortlist(player.getPlayerId(), mCurrentTeamId))
                {
                    view.setSelected(!view.isSelected());
                }
            }
            catch(JSONException ex)
            {
                Log.v(TAG, "Couldn't remove player from shortlist, json error: " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        } else
        {
            //... add player to shortList
            if(ShortlistManager.getInstance().addPlayerToShortlist(player.getPlayerId(), mCurrentTeamId))
            {
                view.setSelected(!view.isSelected());
            }
        }
    }

    //the broadcast reciever that tells us when the load manager is done
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The spinner is dismissed for any broadcast, including ones for URLs this page did
            // not request.
            LoadingView.dismissLoading();
            String fileURL = intent.getStringExtra("url");

            // Form replies are matched exactly, while odds replies below are matched ignoring
            // case.
            if(fileURL.equals(requestUrl)) //handle form / upcoming response
            {
                String data = intent.getStringExtra("data");

                // A broadcast without a "data" extra is ignored, and the section keeps its loading
                // label.
                if(data != null)
                {
                    try
                    {
                        dataLoaded(data);
                    }
                    catch(JSONException ex)
                    {
                        Log.v(TAG, "Couldn't parse data: " + ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                }

            } else if(fileURL.equalsIgnoreCase(oddsRequestUrl))
            {
                String data = intent.getStringExtra("data");

                if(data != null)
                {
                    try
                    {
                        oddsDataLoaded(data);
                    }
                    catch(JSONException ex)
                    {
                        Log.v(TAG, "Couldn't parse data: " + ex.getLocalizedMessage());
                        ex.printStackTrace();
                    }
                }
            }

        }
    };

}

/*
 * Shows a manager's profile, either the signed-in user's own or another manager's passed in the
 * otherManagerId extra, and handles the actions offered on it. onResume asks LoadManager for the
 * profile JSON. A result LoadManager already holds is applied at once; otherwise the local
 * broadcast receiver applies the reply whose url matches requestUrl. dataLoaded parses the JSON
 * into the manager field, and updateUI redraws reputation, competition teams, trophy cabinets and
 * rosettes from that object, filling the trophy lists that selectRosette later reads. Search,
 * messaging, blocking and inbox actions go through RequestManager and report back with alerts,
 * while a banner is requested in onCreate and released in onDestroy.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.ManagerData;
import com.bridatro.fitepl1213.model.ManagerSearchModel;
import com.bridatro.fitepl1213.model.ModelReseter;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own banner delegate, so bannerLoaded receives the view for the request id that
 * onCreate stored in bannerId.
 */
public class ManagerActivity extends Activity implements BannerManager.BannerManagerDelegate {

    private static final String TAG = "ManagerActivity";
    /**
     * Trophy slots per cabinet row; drawTrophies finds holder and image views by name with
     * suffixes 1 to this value.
     */
    private static final int kTrophyCols = 3;
    /**
     * Shortest search text, in characters, that performManagerSearch will send; shorter input
     * shows an alert that embeds this number.
     */
    private static final int kMinimumSearchLength = 2;
    /**
     * Upper bound on parsed search results; a reply with 2500 entries puts only the first 2000
     * into the result list.
     */
    private static final int kMaxSearchResults = 2000;
    /**
     * Request code that onActivityResult must see before it sends the typed message.
     */
    private static final int kSendMsgRequst = 6666;

    //***********************************************************
    //* member variables
    //***********************************************************
    private ManagerData manager;
    private Context mContext;
    /**
     * Id of the displayed manager; -1 means unset, and blockMgrPressed then makes no request.
     */
    private int managerId = -1;
    /**
     * True when the single inbox button is shown for the user's own profile; false makes
     * onInboxClick open the comment screen instead.
     */
    private boolean isInbox = true;
    /**
     * Blocked state of the other manager, refreshed from each loaded profile; it picks the block
     * button label and the status letter that blockMgrPressed sends.
     */
    private boolean isMngBlocked = false;
    /**
     * Url of the pending profile request; broadcasts carrying any other url are not parsed.
     */
    private String requestUrl = "";
    /**
     * Filled by filterTrophies; the weekly, monthly, quiz and fc lists feed the rosettes and
     * selectRosette, and mOtherTrophies feeds the cabinet grid.
     */
    private ArrayList<ManagerData.Trophie> mWeeklyTrophies = new ArrayList<ManagerData.Trophie>();
    private ArrayList<ManagerData.Trophie> mMonthlyTrophies = new ArrayList<ManagerData.Trophie>();
    private ArrayList<ManagerData.Trophie> mQuizTrophies = new ArrayList<ManagerData.Trophie>();
    private ArrayList<ManagerData.Trophie> mCcTrophies = new ArrayList<ManagerData.Trophie>();
    private ArrayList<ManagerData.Trophie> mOtherTrophies = new ArrayList<ManagerData.Trophie>();
    private LinearLayout bannerLayout;
    /**
     * Set when the inbox is opened with unread messages, so the next onResume loads fresh data
     * instead of cached copies.
     */
    private boolean forceReload;
    /**
     * True when no otherManagerId extra was given, so the profile belongs to the signed-in user.
     */
    private boolean isCurrentManager;
    private EditText mManagerSearchField;


    /**
     * Id returned by BannerManager, used to match bannerLoaded calls and to remove the banner in
     * onDestroy.
     */
    private int bannerId;




    //***********************************************************
    //* broadcast receiver
    //***********************************************************
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Handles broadcasts on the loadmanagerloadeddata action registered in onResume. The
        // loading overlay is dismissed for every broadcast, but only the one whose url extra
        // equals requestUrl is parsed, so replies meant for other urls leave this screen
        // unchanged.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            LoadingView.dismissLoading();
            String tmpStr = intent.getStringExtra("url");
            if(tmpStr.equals(requestUrl)) {

                String data = intent.getStringExtra("data");

                // A matching broadcast without a data extra leaves the current UI as it is.
                if(data != null) {
                    dataLoaded(data);
                }
            }
        }
    };

    //***********************************************************
    //* life cycle
    //***********************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_manager);
        mContext = this;

        // Keeps the soft keyboard hidden on entry even when the search field is visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        Bundle bundle = getIntent().getExtras();
        // With otherManagerId the screen shows that manager. Otherwise the current user id string
        // is parsed with Integer.parseInt, which requires a decimal number, and the screen is
        // marked as the user's own.
        if(bundle != null && bundle.containsKey("otherManagerId")) {
            managerId=bundle.getInt("otherManagerId");
        } else {
            String id = Utils.getCurrentUserId(this);
            managerId = Integer.parseInt(id);
            isCurrentManager = true;
        }

        // The create-team and home buttons are visible only when the caller passes showHome;
        // INVISIBLE keeps their layout space when they are hidden.
        if(bundle != null && bundle.containsKey("showHome") ) {
            findViewById(R.id.createIteamBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_title_home).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.createIteamBtn).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_title_home).setVisibility(View.INVISIBLE);
        }

        mManagerSearchField = (EditText)findViewById(R.id.managerSearchEt);
        // Only the user's own profile offers manager search; GONE removes the field from the
        // layout for other managers.
        mManagerSearchField.setVisibility(isCurrentManager?View.VISIBLE:View.GONE);
        mManagerSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves other
                // actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performManagerSearch();
                    return true;
                }
                return false;
            }
        });

        // Other managers get the double button base and inbox mode off; the own profile gets the
        // single button base and inbox mode on, which onInboxClick branches on.
        if(!isCurrentManager) {
            findViewById(R.id.singlebutton_base).setVisibility(View.GONE);
            findViewById(R.id.doublebutton_base).setVisibility(View.VISIBLE);
            isInbox = false;
        } else {
            findViewById(R.id.singlebutton_base).setVisibility(View.VISIBLE);
            findViewById(R.id.doublebutton_base).setVisibility(View.GONE);
            isInbox = true;
        }


        bannerLayout = (LinearLayout)findViewById(R.id.bannerManagerView);
        // Asks the shared BannerManager for a banner for the Manager placement; the returned id is
        // what bannerLoaded checks.
        BannerModel banner = new BannerModel(null, null, "Manager", BannerManagerConstants.BannerSizes.EBanner53);
        bannerId = BannerManager.getInstance().requestBannerWithDetails(banner, this, mContext);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));

        // The receiver is registered before this request so a later reply is not missed; with
        // forceReload false a copy LoadManager already holds is applied at once.
        getActivityData(forceReload);

        // After the inbox was opened with unread messages, the active user team url is also
        // refetched with reload true and a timeout of 0. The flag is then cleared so later resumes
        // go back to cached data.
        if(forceReload) {
            String tmpUrlStr = String.format( FiTConfig.g_getactiveuserteam_url,
                    SessionManager.getInstance().getDefaultSessionID());
            LoadManager.getInstance().dataForURLString(tmpUrlStr, forceReload, 0);
            forceReload = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any keyboard opened from the search field before the screen goes to the
        // background.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mManagerSearchField.getWindowToken(), 0);
        }

        // Pairs with the registration in onResume; replies broadcast while paused are not seen,
        // and the next onResume requests the profile again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner requested in onCreate by its id.
        BannerManager.getInstance().removeBanner(bannerId);
    }

    //***********************************************************
    //* BannerManagerDelegate methods
    //***********************************************************
    @Override
    public void bannerLoaded(int requestId, View bannerView) {

        // Only the view for this screen's own request id is used. An earlier banner is removed
        // first, so the layout holds at most one.
        if(requestId == bannerId && bannerView != null){

            if(bannerLayout.getChildCount() > 0) {
                bannerLayout.removeAllViews();
            }
           bannerLayout.addView(bannerView);
           bannerLayout.invalidate(); 
        }

    }

    @Override
    public void bannerError(int error) {

    }


    //***********************************************************
    //* load data methods
    //***********************************************************
    private void getActivityData(boolean reload) {

        // The manager url takes the session id plus either an empty string for the own profile or
        // the other manager's id, so for id 42 the second placeholder becomes 42.
        requestUrl = String.format( FiTConfig.g_getmanager_url,
                SessionManager.getInstance().getDefaultSessionID(), isCurrentManager ? "" : String.valueOf(managerId));
        LoadingView.showLoading(this, true);

        // 1000 * 60 * 5 gives 300000, passed to LoadManager as the timeout.
        int timeout = 1000 * 60 * 5;
        // A non-null return is data LoadManager already has and is applied now. Null means the
        // result comes later through mMessageReceiver, which also dismisses the loading view.
        String tmpStr = LoadManager.getInstance().dataForURLString(requestUrl, reload, timeout);
        if(tmpStr != null) {
            LoadingView.dismissLoading();
            dataLoaded(tmpStr);
        }
    }

    private void dataLoaded(String data) {

        // A parse failure is logged and leaves manager at its previous value, so updateUI redraws
        // the old profile, or does nothing when none has loaded.
        try {
            manager = new ManagerData(data);
        } catch (FiTWrongServerResponce fiTWrongServerResponce) {
            Log.v(TAG, "Wrong server response");
            fiTWrongServerResponce.printStackTrace();
        }
        updateUI();
    }

    //***********************************************************
    //* button actions
    //***********************************************************
    public void createNewTeamPressed( View view)
    {
        Intent intent = new Intent(this,CreateNewiTeamActivity.class);
        startActivity(intent);
    }

    public void edit(View view) {

    }

    //***********************************************************
    //* UI update methods
    //***********************************************************

    private void setBlockButtonStatus() {
        // Reads as unblock while the other manager is blocked and as block otherwise, matching the
        // letter blockMgrPressed sends.
        Button mngBlockBtn = (Button)findViewById(R.id.btn_manager_block);
        String btnTxt = isMngBlocked ? mContext.getString(R.string.unblockThisUserTitle) : mContext.getString(R.string.blockThisUserTitle);
        mngBlockBtn.setText(btnTxt);
    }
    /**
     * Returns whether the first competition of the given type has at least one team; later
     * competitions of the same type are not checked, and a null profile or no match gives false.
     */
    private boolean hasTeamInCompetition( int i_compType ) {
        boolean result = false;

        if (manager != null) {
            for (ManagerData.Comp comp : manager.comps) {
                if (comp.type == i_compType) {
                    result =  (comp.teams.size() > 0);
                    break;
                }
            }
        }

        return result;
    }

    private void performManagerSearch() {

        // Hide the keyboard
        View currentFocusView = this.getCurrentFocus();
        // The keyboard is hidden before any alert or request, whichever branch follows.
        if( currentFocusView != null ) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
            }
        }

        // The text is used as typed, without trimming, so two spaces already meet the
        // two-character minimum.
        final String tempSearchStr = mManagerSearchField.getText().toString();
        if (tempSearchStr.length() >= kMinimumSearchLength) {
            //search
            if (Utils.dataConnection(this)) {
                LoadingView.showLoading(this,true);
                // Sends a GET to the managers url built with the session id, with the text as the
                // search parameter; the result is handled in the callbacks below.
                RequestManager.get(String.format(FiTConfig.g_getmanagers_url, SessionManager.getInstance().getDefaultSessionID()), new RequestParams("search", tempSearchStr), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        LoadingView.dismissLoading();
                        try{

                            ArrayList<ManagerSearchModel> managers = new ArrayList<>();
                            // The body is decoded with the platform default charset and must be a
                            // JSON array of manager objects; a parse error shows the problem alert
                            // instead of opening the results.
                            JSONArray managersJson = new JSONArray(new String(response));
                            // Math.min caps the loop at kMaxSearchResults, so an array of 5 gives
                            // 5 entries and one of 3000 gives 2000.
                            for (int i=0;i< Math.min(kMaxSearchResults, managersJson.length());i++) {
                                ManagerSearchModel manager = new ManagerSearchModel(managersJson.getJSONObject(i));
                                managers.add(manager);
                            }

                            // Results reach ManagerSearchActivity as a parcelable list under
                            // searchResults.
                            Intent intent = new Intent(mContext, ManagerSearchActivity.class);
                            intent.putParcelableArrayListExtra("searchResults",managers);
                            mContext.startActivity(intent);

                        } catch (JSONException e) {
                            Utils.simpleAlert(mContext, mContext.getString(R.string.therewasaproblemwithyoursearchresults));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                        // A network or HTTP failure hides the loading view and shows the search
                        // failure alert.
                        LoadingView.dismissLoading();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.searchfailed));
                    }
                });

            } else {
                Utils.simpleAlert(this, getString(R.string.offlineerror));
            }
        } else {
            // The alert text is formatted with kMinimumSearchLength, so the user sees the number
            // 2.
            Utils.simpleAlert(this, String.format(mContext.getString(R.string.entercharactersormoretosearch), kMinimumSearchLength ));
        }
    }
    private void updateUI() {

        // Nothing is drawn until a profile has parsed.
        if(manager != null) {

            // Block state matters only for another manager, so the own profile never touches the
            // block button.
            if(!isCurrentManager ) {
                //Check if the other user has been blocked
                Log.d("Manager Activity","is user blocked:" + manager.isBlocked);
                isMngBlocked = manager.isBlocked;
                setBlockButtonStatus();
            }

            // For the own profile the age is stored under the age key, which needs manager.age to
            // parse as an int, and the inbox button is red while unread is above 0 and blue
            // otherwise.
            if(isCurrentManager) {
                //save age
                Utils.setStoredIntegerKey("age", Integer.parseInt(manager.age), ApplicationContext.get());

                Button backBtn = (Button) findViewById(R.id.btn_manager_inbox);
                backBtn.setBackgroundResource(manager.unread > 0?R.drawable.greysubbutton_2_red:R.drawable.greysubbutton_2_blue);
            }

            ImageView img = (ImageView)findViewById(R.id.img_manager_budg);

            String imgUrl = manager.image;
            // An empty image url leaves the badge image untouched.
            if(imgUrl.length() > 0) {
                //It's a Facebook imageUrl
                if(imgUrl.startsWith("http://graph.facebook.com")) {
                    StringBuilder stringBuilder = new StringBuilder(imgUrl);
                    stringBuilder.insert(4, "s");
                    imgUrl = stringBuilder.toString();
                }

                // 105 is passed through Utils.convertToDisplayMetrics and the result is used as
                // both width and height.
                int size = 105;
                size = Utils.convertToDisplayMetrics(size,mContext);

                // Picasso neither reads from nor writes to its memory cache here, so each redraw
                // loads the image again before center-cropping it to the square size.
                Picasso.get()
                        .load(imgUrl)
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .resize(size, size)
                        .centerCrop()
                        .into(img);
            }

            ((TextView)findViewById(R.id.text_manager_name)).setText(String.format(Locale.getDefault(),"%s %s", manager.firstName, manager.lastName) );

            //Update achievements
            LinearLayout coach = (LinearLayout)findViewById(R.id.manager_coach_status);
            // findViewById can return null for these ids, which is checked before the coach and
            // chairman rows are toggled.
            if(coach != null) {
                coach.setVisibility(manager.isCoach == true ? View.VISIBLE : View.GONE);
            }
            LinearLayout chairMan = (LinearLayout)findViewById(R.id.manager_chairman_status);
            if(chairMan != null) {
                chairMan.setVisibility(manager.isChairman == true ? View.VISIBLE : View.GONE);
            }

            ((TextView)findViewById(R.id.text_manager_age)).setText(manager.age);
            ((TextView)findViewById(R.id.text_manager_supports)).setText(manager.supports);
            ((TextView)findViewById(R.id.text_manager_joined)).setText(manager.joined);

            // A reputation shows only where the manager has a team: type 1 gates level, type 2
            // gates euroLevel, and type 3 or 4 gates interLevel. -1 tells setManagerReputation to
            // show n/a.
            int domesticLev = hasTeamInCompetition( 1 ) ? manager.level : -1;
            int euroLev = hasTeamInCompetition( 2 ) ? manager.euroLevel : -1;
            int interLev = (hasTeamInCompetition( 3 ) || hasTeamInCompetition( 4 )) ? manager.interLevel : -1;

            setManagerReputation(domesticLev, euroLev, interLev);

            List<ManagerData.Comp> comps = manager.comps;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_manager_iteams);

            // The team list is cleared before each redraw so repeated loads do not stack rows.
            if (linearLayout.getChildCount() > 0) {
                linearLayout.removeAllViews();
            }

            LayoutInflater inflater = getLayoutInflater();

            // Each competition adds a header row with its name, followed by one row per team.
            for (int i = 0; i < comps.size(); i++) {

                ManagerData.Comp comp = comps.get(i);

                // With a null parent the row gets no layout params from a container; it is added
                // to the list explicitly afterwards.
                View comp_row = inflater.inflate(R.layout.item_of_section_header,
                        null, true);
                TextView txt = (TextView) comp_row.findViewById(R.id.list_header_title);
                txt.setText(comp.name);
                linearLayout.addView(comp_row);


                List<ManagerData.Team> teams = comp.teams;

                for (int j = 0; j < teams.size(); j++) {

                    ManagerData.Team team = teams.get(j);

                    View convertView = inflater.inflate(R.layout.item_of_manager_iteams,
                            null, true);

                    // The tag records the row's position as Point(competition index, team index),
                    // so the second team of the first competition carries (0, 1).
                    convertView.setTag(new Point(i, j));

                    ImageView imgView = (ImageView) convertView.findViewById(R.id.img_managet_team);
                    try {
                        // Badge drawables are looked up by name, so badgeId 12 gives
                        // teambadge_12_30px; a result of -1 skips loading, and an
                        // IllegalStateException is only logged.
                        int imageId = Utils.getResId(String.format(Locale.ENGLISH, "teambadge_%d_30px", team.badgeId));
                        if(imageId != -1) {
                            Picasso.get()
                                    .load(imageId)
                                    .into(imgView);
                        }
                     } catch(IllegalStateException e) {
                        Log.v(TAG, e.getLocalizedMessage());
                    }

                    txt = (TextView) convertView.findViewById(R.id.text_manager_team_name);
                    txt.setText(team.name);

                    txt = (TextView) convertView.findViewById(R.id.text_manager_team_points);
                    txt.setText(String.valueOf(team.points));

                    ImageView marker = (ImageView) convertView.findViewById(R.id.img_manager_comp_slice);

                    // The coloured slice is chosen from the competition type through
                    // Utils.getColourSliceForComp.
                    Picasso.get().load(Utils.getColourSliceForComp(comp.type)).into(marker);

                    Button btnWeeklySummary = convertView.findViewById(R.id.weeklySummaryBtn);
                    // Only the manager's own teams keep the weekly summary button. Its tag carries
                    // appid from compid, teamid and typeid for viewWeeklySummaryPressed, and a
                    // JSON error hides the button.
                    if (manager.isMine) {
                        try {
                            JSONObject data = new JSONObject();
                            int compid = comp.compid;
                            int teamid = team.teamId;
                            int typeid = comp.type;

                            data.put("appid", compid);
                            data.put("teamid", teamid);
                            data.put("typeid", typeid);

                            btnWeeklySummary.setTag(data);

                        } catch (JSONException e ) {
                            e.printStackTrace();
                            btnWeeklySummary.setVisibility(View.GONE);
                        }
                    } else {
                        btnWeeklySummary.setVisibility(View.GONE);
                    }

                    linearLayout.addView(convertView);
                }
            }

            // Trophies are drawn after the team list, from the same profile.
            drawTrophies();
        }
    }

    //***********************************************************
    //* trophies methods
    //***********************************************************
    private void filterTrophies(List<ManagerData.Trophie> trophies) {

        // Clearing first stops repeated loads from duplicating entries.
        mWeeklyTrophies.clear();
        mMonthlyTrophies.clear();
        mQuizTrophies.clear();
        mCcTrophies.clear();
        mOtherTrophies.clear();

        // Types are compared ignoring case; any type other than mini_wk, mini_mon, quiz and fc
        // goes to the cabinet list.
        for (ManagerData.Trophie trophy : trophies) {
            if(trophy.type.equalsIgnoreCase("mini_wk")) {
                mWeeklyTrophies.add(trophy);
            } else if (trophy.type.equalsIgnoreCase("mini_mon")) {
                mMonthlyTrophies.add(trophy);
            } else if (trophy.type.equalsIgnoreCase("quiz")) {
                mQuizTrophies.add(trophy);
            } else if (trophy.type.equalsIgnoreCase("fc")) {
                mCcTrophies.add(trophy);
            } else {
                mOtherTrophies.add(trophy);
            }
        }
    }

    /**
     * Maps a rosette type to its icon, title and subtitle; quiz shares the weekly subtitle, fc
     * uses the week/month one, and any other type gives null, which drawTrophies skips.
     */
    private RosetteDisplayModel getDisplayModelForRosette(String type){
        RosetteDisplayModel model = new RosetteDisplayModel();

        if (type.equalsIgnoreCase("mini_wk")) {
            model.rosetteIcon = getResources().getDrawable(R.drawable.mini_wk_medium_1);
            model.rosetteTitle = mContext.getString(R.string.minileaguewins);
            model.rosetteSubTitle = mContext.getString(R.string.weekly);
        } else if (type.equalsIgnoreCase("mini_mon")) {
            model.rosetteIcon = getResources().getDrawable(R.drawable.mini_mon_medium_1);
            model.rosetteTitle = mContext.getString(R.string.minileaguewins);
            model.rosetteSubTitle = mContext.getString(R.string.monthly);
        } else if (type.equalsIgnoreCase("quiz")) {
            model.rosetteIcon = getResources().getDrawable(R.drawable.quiz_medium);
            model.rosetteTitle = mContext.getString(R.string.quizplacings);
            model.rosetteSubTitle = mContext.getString(R.string.weekly);
        } else if (type.equalsIgnoreCase("fc")) {
            model.rosetteIcon = getResources().getDrawable(R.drawable.fc_medium);
            model.rosetteTitle = mContext.getString(R.string.creditcomp);
            model.rosetteSubTitle = mContext.getString(R.string.weekmonth);
        } else {
            model = null;
        }

        return model;
    }
    public void selectRosette(View view) {
        // The tag is the rosette type string set in drawTrophies; an untagged view does nothing.
        if(view.getTag() != null) {
            String type = (String)view.getTag();
            Intent intent = new Intent(this, TrophyListActivity.class);

            // Picks the bucket that the last filterTrophies filled; an unknown type returns
            // without starting the list screen.
            if (type.equalsIgnoreCase("mini_wk")) {
               intent.putParcelableArrayListExtra("trophies",mWeeklyTrophies);
            } else if (type.equalsIgnoreCase("mini_mon")) {
               intent.putParcelableArrayListExtra("trophies",mMonthlyTrophies);
            } else if (type.equalsIgnoreCase("quiz")) {
               intent.putParcelableArrayListExtra("trophies",mQuizTrophies);
            } else if (type.equalsIgnoreCase("fc")) {
               intent.putParcelableArrayListExtra("trophies",mCcTrophies);
            } else {
                return;
            }

            // The list screen receives the tapped type's trophies plus the isCurrentManager flag.
            intent.putExtra("isCurrentManager", isCurrentManager);
            startActivity(intent);

        }
    }

    private void drawTrophies() {
        // With no trophies at all, both the cabinet and rosette areas keep whatever they held
        // before.
        if(manager.trophies.size() > 0) {
            filterTrophies(manager.trophies);
            // Add a trophy cabinet(s)
            LinearLayout parent = (LinearLayout) findViewById(R.id.linear_manager_trophy);
            // Clears earlier cabinets and rosettes before rebuilding both.
            parent.removeAllViews();
            // Rows are rounded up, so 7 cabinet trophies over 3 columns give ceil(2.33) = 3 rows.
            int rows = (int) Math.ceil(mOtherTrophies.size() / (double) kTrophyCols);
            for(int i = 0; i < rows; i++) {
                View cabinet = View.inflate(this, R.layout.l_trophycabinet_layout, null);
                parent.addView(cabinet);

                for( int j = 0; j < kTrophyCols; j++ ) {
                    // The index runs row by row; in row 2, column 0 maps to trophy 6, and with 7
                    // trophies columns 1 and 2 are skipped and keep the layout's own visibility.
                    int index = j + (kTrophyCols * i);
                    if(mOtherTrophies.size() > index) {
                        ManagerData.Trophie trophy = mOtherTrophies.get(index);
                        // Slot views are found by name with a 1-based suffix, so column 0 uses
                        // img_trophy_mgr_holder_1.
                        String tag = String.format(Locale.ENGLISH, "img_trophy_mgr_holder_%d", j + 1);
                        RelativeLayout trophyHolder = (RelativeLayout) cabinet.findViewById(Utils.getWidgetId(tag));
                        trophyHolder.setVisibility(View.VISIBLE);
                        // The holder carries its trophy as its tag; selectTrophy casts a view's
                        // tag back to a trophy.
                        trophyHolder.setTag(trophy);

                        String cabinetTag = String.format(Locale.ENGLISH, "img_trophy_mgr_cabinet_%d", j + 1);
                        ImageView trophyImage = cabinet.findViewById(Utils.getWidgetId(cabinetTag));
                        try {
                            // The large trophy image name is built from type and app type; any
                            // failure while resolving or loading it is only logged.
                            String trophyName = Utils.generateTrophyName(trophy.type, FiTConfig.Trophy_Size.kLarge, trophy.appType);
                            Picasso.get().load(Utils.getResId(trophyName)).into(trophyImage);
                        } catch (Exception e) {
                            Log.v(TAG, e.getLocalizedMessage());
                        }

                    }
                }
            }


            // Non-empty buckets are collected in a fixed order of weekly, monthly, fc and quiz,
            // and that order decides their slot positions.
            ArrayList<ArrayList<ManagerData.Trophie>> rosetteItems = new ArrayList<ArrayList<ManagerData.Trophie>>();

            if (mWeeklyTrophies.size() > 0) {
                rosetteItems.add(mWeeklyTrophies);
            }

            if (mMonthlyTrophies.size() > 0) {
                rosetteItems.add(mMonthlyTrophies);
            }

            if (mCcTrophies.size() > 0) {
                rosetteItems.add(mCcTrophies);
            }

            if (mQuizTrophies.size() > 0) {
                rosetteItems.add(mQuizTrophies);
            }

            if (rosetteItems.size() > 0) {
                // A rosette layout is added only when at least one bucket exists.
                View rosettes = View.inflate(this, R.layout.l_rosette_layout, null);

                parent.addView(rosettes);

                for (ArrayList<ManagerData.Trophie> rosetteBucket : rosetteItems) {
                    // Slots are numbered from 1 in bucket order, so when only monthly and quiz
                    // exist they fill rosette_layout_1 and rosette_layout_2.
                    int rosetteIndex = rosetteItems.indexOf(rosetteBucket) + 1;
                    // Every trophy in a bucket matched the same type ignoring case, so the first
                    // element picks the display model, and that type becomes the tag selectRosette
                    // reads.
                    String rosetteType = rosetteBucket.get(0).type;
                    RosetteDisplayModel displayModel = getDisplayModelForRosette(rosetteType);
                    if (displayModel != null) {
                        LinearLayout rosetteLayout = rosettes.findViewById(Utils.getWidgetId(String.format(Locale.ENGLISH, "rosette_layout_%d", rosetteIndex)));
                        rosetteLayout.setTag(rosetteType);
                        rosetteLayout.setVisibility(View.VISIBLE);

                        ImageView rosetteImage = rosetteLayout.findViewById(Utils.getWidgetId(String.format(Locale.ENGLISH, "img_rosette_icon_%d", rosetteIndex)));
                        rosetteImage.setImageDrawable(displayModel.rosetteIcon);

                        TextView rosetteTrophyCount = rosetteLayout.findViewById(Utils.getWidgetId(String.format(Locale.ENGLISH, "rosette_%d_trophycount", rosetteIndex)));
                        // The count shows the bucket size, for example 4 for four weekly wins.
                        rosetteTrophyCount.setText(String.format(Locale.getDefault(), "%d", rosetteBucket.size()));
                        rosetteTrophyCount.setTextColor(getResources().getColor(R.color.BtnTextDarkBg));
                        TextView rosetteTitle = rosetteLayout.findViewById(Utils.getWidgetId(String.format(Locale.ENGLISH, "rosette_%d_title", rosetteIndex)));
                        TextView rosetteSubTitle = rosetteLayout.findViewById(Utils.getWidgetId(String.format(Locale.ENGLISH, "rosette_%d_subTitle", rosetteIndex)));
                        rosetteSubTitle.setText(displayModel.rosetteSubTitle);
                        rosetteTitle.setText(displayModel.rosetteTitle);
                    }
                }

                // With an odd count the next unused slot is made INVISIBLE, so 3 buckets hide
                // rosette_layout_4 while keeping its space.
                if (rosetteItems.size() % 2 != 0) {
                    LinearLayout rosetteHiddenLayout = rosettes.findViewById(Utils.getWidgetId(String.format(Locale.ENGLISH, "rosette_layout_%d", rosetteItems.size() + 1 )));
                    rosetteHiddenLayout.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    public void selectTrophy(View view) {
       // The tag must be a Trophie, as drawTrophies sets on each holder; any other tag fails the
       // cast.
       ManagerData.Trophie trophy = (ManagerData.Trophie)view.getTag();
       showDialog(trophy);
    }

    public void showDialog(ManagerData.Trophie trophy) {

        final Dialog dialog = new Dialog(this ,R.style.NewDialog);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // With a non-null root the inflated layout is attached to a new LinearLayout, and that
        // wrapper is returned and set as the dialog content.
        View dialogView = mInflater.inflate(R.layout.dialog_trophy, new LinearLayout(this));

        ImageView imgTrophy = (ImageView) dialogView.findViewById(R.id.img_trophy_dialog);

        // The same large trophy image as in the cabinet; only IllegalStateException from loading
        // is caught and logged.
        String trophyName = Utils.generateTrophyName( trophy.type, FiTConfig.Trophy_Size.kLarge, trophy.appType );

        try {
            Picasso.get().load(Utils.getResId(trophyName)).into(imgTrophy);
        } catch(IllegalStateException e) {
            Log.v(TAG, e.getLocalizedMessage());
        }

        ((TextView)dialogView.findViewById(R.id.text_trophy_desc)).setText(trophy.season + "\n" + trophy.teamName + "\n" + trophy.competition + "\n" + trophy.result );
        ((Button)dialogView.findViewById(R.id.btn_dialog_alertbox_base_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.show();

    }

    //***********************************************************
    //* manager reputation methods
    //***********************************************************
    private void setManagerReputation(int domesticLev, int euroLev, int interLev ) {

        String levStr;
        int div;
        int level;

        // Domestic tiers hold ten steps: div = lev / 10 + 1 and level = lev % 10, so 37 shows 4.7.
        // For -1 the text is n/a, with div 0 and level -1.
        if(domesticLev == -1) {
            ((TextView)findViewById(R.id.text_manager_lev)).setText("n/a");
            level = -1;
            div = 0;
        } else {

           div = (domesticLev / 10) + 1;
           level = domesticLev % 10;
           ((TextView)findViewById(R.id.text_manager_lev)).setText(String.format(Locale.getDefault(),"%d.%d", div, level));
        }

        // From 90 up only the header background changes. Below that the drawable name is built
        // from div, so 37 gives level4, and images 1 to level + 1 get it, images 1 to 8 for 37,
        // while the rest receive -1; for -1 no image gets the drawable.
        if(domesticLev >= 90) {
            findViewById(R.id.mng_domestic_header).setBackgroundResource(R.drawable.reputationlevel_indicator_domestic_on_level10);
        } else {
            levStr = String.format( "reputationlevel_indicator_domestic_on_level%d", div );
            int resId = getResources().getIdentifier(levStr, "drawable", getPackageName());

            ((ImageView)findViewById(R.id.img_manager_lev1)).setImageResource(level >= 0 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_lev2)).setImageResource(level >= 1 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_lev3)).setImageResource(level >= 2 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_lev4)).setImageResource(level >= 3 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_lev5)).setImageResource(level >= 4 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_lev6)).setImageResource(level >= 5 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_lev7)).setImageResource(level >= 6 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_lev8)).setImageResource(level >= 7 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_lev9)).setImageResource(level >= 8 ? resId : -1);
            int resId2 = (level >= 9 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_lev10)).setImageResource(resId2);
        }

        // European tiers hold three steps, so 7 gives div 3 and level 1, shown as 3.1.
        if(euroLev == -1) {
            ((TextView)findViewById(R.id.text_manager_euro_lev)).setText("n/a");
            level = -1;
            div = 0;
        } else {

            div = (euroLev / 3) + 1;
            level = euroLev % 3;
            ((TextView)findViewById(R.id.text_manager_euro_lev)).setText(String.format(Locale.getDefault(),"%d.%d", div, level));

        }

        // From 27 up only the header changes; otherwise the first level + 1 of the three images
        // get the tier drawable, so 7 sets the first two.
        if(euroLev >= 27 ) {
            findViewById(R.id.mng_european_header).setBackgroundResource(R.drawable.reputationlevel_indicator_european_on_level10);
        } else {
            levStr = String.format( "reputationlevel_indicator_european_on_level%d", div );
            int resId = getResources().getIdentifier(levStr, "drawable", getPackageName());

            ((ImageView)findViewById(R.id.img_manager_euro_lev1)).setImageResource(level >= 0 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_euro_lev2)).setImageResource(level >= 1 ? resId : -1);
            int resId2 = (level >= 2 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_euro_lev3)).setImageResource(resId2);
        }

        // International tiers hold two steps, and the n/a text comes from a string resource; 5
        // gives div 3 and level 1, shown as 3.1.
        if(interLev == -1) {
            ((TextView)findViewById(R.id.text_manager_inter_lev)).setText(mContext.getString(R.string.na));
            level = -1;
            div = 0;
        } else {

            div = (interLev / 2) + 1;
            level = interLev % 2;
            ((TextView)findViewById(R.id.text_manager_inter_lev)).setText(String.format(Locale.getDefault(),"%d.%d", div, level));
        }

        // From 18 up only the header changes; otherwise level 0 fills the first of the two images
        // and level 1 fills both.
        if(interLev >= 18) {
            findViewById(R.id.mng_international_header).setBackgroundResource(R.drawable.reputationlevel_indicator_international_on_level10);
        } else {
            levStr = String.format( "reputationlevel_indicator_international_on_level%d", div );
            int resId = getResources().getIdentifier(levStr, "drawable", getPackageName());
            ((ImageView)findViewById(R.id.img_manager_inter_lev1)).setImageResource(level >= 0 ? resId : -1);
            int resId2 = (level >= 1 ? resId : -1);
            ((ImageView)findViewById(R.id.img_manager_inter_lev2)).setImageResource(resId2);
        }
    }

    //***********************************************************
    //* dialog methods
    //***********************************************************
    public void showDialog( final String desc ){

        // Shows a plain cancelable message dialog; its OK button dismisses it.
        final Dialog dialog = new Dialog(this ,R.style.NewDialog);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View dialogView = mInflater.inflate(R.layout.dialog_general,  null);
        ((TextView)dialogView.findViewById(R.id.general_dialog_text)).setText(desc);
        ((Button)dialogView.findViewById(R.id.btn_dialog_alertbox_base_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.show();
    }

    //***********************************************************
    //* button action methods
    //***********************************************************

    public void home(View view) {
        // Finishes this activity, returning to the screen below it.
        finish();
    }

    public void onInboxClick(View v) {
        // Needs a loaded profile, because the unread count decides whether to force a reload.
        if(manager == null) {
            return;
        }
        // With unread messages, ModelReseter.reset runs and forceReload makes the next onResume
        // refetch. The read request is posted without waiting for its reply before the inbox
        // opens.
        if(isInbox) {
            if(manager.unread > 0) {
                forceReload =true;
                ModelReseter.reset();
            }

            inboxReadRequest();
            Intent intent = new Intent(this, InboxActivity.class);
            startActivity(intent);
        } else {
            // For another manager this opens the comment screen with request code 0.
            Intent intent2 = new Intent(this, CommentActivity.class);
            startActivityForResult(intent2, 0);
        }
    }

    public void onSendMsgClick(View v) {
            // The typed text returns through onActivityResult under kSendMsgRequst.
            Intent intent2 = new Intent(this, CommentActivity.class);
            startActivityForResult(intent2, kSendMsgRequst);
    }

    public void onBlockClick(View v) {
        blockMgrPressed();
    }
    private void sendMessage(String msg) {
        // Posts the message with the session id to the displayed manager's id; without a
        // connection only the offline alert shows.
        if (Utils.dataConnection(this)) {
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("message", msg);
            params.put("recipient", String.valueOf(managerId));

            LoadingView.showLoading(this, true);
            RequestManager.post(FiTConfig.g_addusermessage_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    LoadingView.dismissLoading();
                    // Starts from the failure text. A parsed reply replaces it with its
                    // description, or keeps it when that key is absent, and the finally block
                    // shows whichever is set, also after a JSON error.
                    String messageToDisplay = mContext.getString(R.string.vc_message_txt_sendmsgfail);

                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        messageToDisplay = jsonObject.optString("description", mContext.getString(R.string.vc_message_txt_sendmsgfail));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        Utils.simpleAlert(mContext, messageToDisplay);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.vc_message_txt_sendmsgfail));
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for kSendMsgRequst with a non-empty COMMENT_KEY string sends a
        // message; any exception while reading the extras, such as from null data, is printed and
        // the result dropped.
        if (RESULT_OK == resultCode) {
            if( requestCode == kSendMsgRequst) {
                try {
                    Bundle extras = data.getExtras();
                    String message = extras.getString("COMMENT_KEY");
                    if (message != null && message.length() > 0) {
                        sendMessage(message);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void blockMgrPressed () {

        // No request is made while the id is unset.
        if(managerId == -1) {
            return;
        }
        // Sends u while the manager is blocked and b otherwise.
        String blockStatus = (isMngBlocked) ? "u" : "b";

        if (Utils.dataConnection(this)) {
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("blockuserid", managerId);
            params.put("status", blockStatus);

            LoadingView.showLoading(this, true);
            RequestManager.post(FiTConfig.g_setblockedstatus_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    LoadingView.dismissLoading();
                    JSONObject jsonObject;
                    try {
                        // Shows the reply's description; a missing key or bad JSON is only
                        // printed.
                        jsonObject = new JSONObject(new String(response));
                        String description = jsonObject.getString("description");
                        Utils.simpleAlert(mContext, description);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reloads the profile, bypassing cache, so updateUI picks up the new isBlocked
                    // value and relabels the button; this also runs after a JSON error.
                    getActivityData(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.updateblockfailed));
                }
            });

        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }
    private void inboxReadRequest() {
        // Marks the user's messages read on the server with only the session id; its success and
        // failure callbacks do nothing.
        RequestParams params = new RequestParams();
        params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());

        RequestManager.post(FiTConfig.g_setmessagesread_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {

            }
        });
    }

    public void viewWeeklySummaryPressed( View view ) {
        try {
            // The tag is the JSON object built in updateUI. appid and teamid were stored as ints,
            // so the casts unbox them, and they are passed on as English-locale decimal strings
            // with expanded set to true.
            JSONObject data = (JSONObject) view.getTag();
            Intent intent = new Intent(this, WeeklySummaryActivity.class );
            intent.putExtra("expanded", true);
            String compId = String.format(Locale.ENGLISH, "%d", (int)data.get("appid") );
            intent.putExtra("appid", compId);
            String teamId = String.format(Locale.ENGLISH, "%d", (int)data.get("teamid"));
            intent.putExtra("teamid", teamId);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.simpleAlert(this, getString(R.string.cantstartweeklysummary));
        }
    }

    /**
     * Holds the icon, title and subtitle that getDisplayModelForRosette chooses for one rosette
     * slot.
     */
    private class RosetteDisplayModel {
        Drawable rosetteIcon;
        String rosetteTitle;
        String rosetteSubTitle;
    }
}

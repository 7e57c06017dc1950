/*
 * Collects a name and badge for a new team, sends them with the current team selection to the
 * server, and routes the user on from the reply. A badge comes either from BadgeActivity through
 * onActivityResult or from luckyDip, and both store its id in badgeId. onActivateClick checks the
 * name and badge before sendTeam posts the request. Every server outcome goes through
 * handleTeamSent. On success it refreshes or loads data and then calls moveToNextScreen. On a
 * server refusal it restarts team picking, and a missing or unreadable reply only shows an alert.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.gameengine.FiTGameEngine;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.PlayerModel;
import com.bridatro.fitepl1213.model.TeamManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import io.branch.referral.Branch;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITeamDetailsActivity extends Activity
{
    /**
     * Log tag used by every Log call in this activity.
     */
    public String TAG = ITeamDetailsActivity.class.getCanonicalName();

    private Context mContext;
    private EditText iTeamNameEdit;
    private ImageView badgeImg;

    /**
     * Stays -1 until a badge is chosen, and onActivateClick refuses to send while it is -1. A gold
     * pick keeps its raw id here, so 1003 is stored and sent as 1003, not 3.
     */
    private int badgeId = -1;

    /**
     * Request code for the badge picker, matched again in onActivityResult.
     */
    private final static int RESULT_BUDGE = 0;
    /**
     * Request code that onActivityResult only logs; nothing in this activity starts a request with
     * it.
     */
    private final static int NEW_ITEAM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_iteam_details);

        // Kept so the anonymous listeners and callbacks below can reach the activity.
        mContext = this;

        badgeImg = (ImageView) findViewById(R.id.img_iteam_details);
        iTeamNameEdit = (EditText)findViewById(R.id.edit_iteam_name);
    }

    public void pickBadge(View v){
        Intent intent = new Intent(this, BadgeActivity.class);

        startActivityForResult(intent, RESULT_BUDGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -1 is Activity.RESULT_OK, so a cancelled picker leaves the badge and image unchanged.
        if(resultCode==-1)
        {
            if(requestCode==RESULT_BUDGE)
            {
                Drawable drawable = null;
                try
                {
                    // A missing extra or a non-numeric string throws a RuntimeException, which the
                    // catch below logs, leaving the image as it was.
                    int dataId = Integer.parseInt(data.getStringExtra("returnId"));
                    // Set before the drawable lookup, so the id is kept even if that lookup then
                    // throws.
                    badgeId = dataId;
                    // ids above 1000 refer to gold badges
                    if(dataId>1000)
                    {
                        // For example, 1003 gives goldId 3 and the resource name
                        // teambadge_gold_3_large, while 7 takes the else branch and gives
                        // teambadge_7_105px.
                        int goldId = dataId-1000;
                        String badgeName = String.format(Locale.ENGLISH, "teambadge_gold_%d_large", goldId);
                        int resource = Utils.getResId(badgeName);
                        drawable = getResources().getDrawable(resource);
                    }
                    else
                    {
                        String badgeName = String.format(Locale.ENGLISH, "teambadge_%d_105px", badgeId);
                        int resource = Utils.getResId(badgeName);
                        drawable = getResources().getDrawable(resource);
                    }
                }
                catch(RuntimeException runtimeException)
                {
                    Log.v(TAG, runtimeException.getLocalizedMessage());
                }
                // Null only when an exception was caught above, so a failed lookup keeps the
                // previous image.
                if(drawable!=null)
                {
                    badgeImg.setImageDrawable(drawable);
                }
            }
            if(requestCode==NEW_ITEAM)
            {
                Log.d(TAG, "returned from store");
            }
        }
    }

    public void luckyDip(View v){
        try {
            Random random = new Random();
            // Picks an id from 0 to 71 inclusive, so a lucky dip never yields a gold id above
            // 1000.
            int dataId = random.nextInt(72);
            badgeId = dataId;
            String badgeName = Utils.generateBadgeName(badgeId, FiTConfig.Badge_Size.kLarge);
            int resource = Utils.getResId(badgeName);
            // The image is loaded only when the lookup doesn't return -1, but badgeId has already
            // been set either way.
            if(resource!=-1){
                Picasso.get().load(resource).into(badgeImg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Back is treated like Cancel, so the game engine's picking state is ended with false as
        // well as the screen closing.
        onCancelClick(null);
    }

    public void onCancelClick(View v)
    {
        FiTGameEngine.getInstance(mContext).endPickingNewTeam(false);
        finish();
    }

    public void onActivateClick(View v)
    {
        // Only an exactly empty name is rejected; a name of spaces passes.
        if(iTeamNameEdit.getText().toString().equals(""))
        {
            Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseenteranameforyouriteam));
            return;
        }
        if(badgeId==-1)
        {
            Utils.simpleAlert(mContext, mContext.getString(R.string.pleaseselectabadgeforyouriteam));
            return;
        }

        sendTeam();
    }

    private void sendTeam(){
        // When offline, no loading view is shown and only the offline alert appears.
        if(Utils.dataConnection(ITeamDetailsActivity.this)){
            LoadingView.showLoading(mContext, false);
            JSONArray jsonArray = new JSONArray();
            // Each selected player becomes one object with valueid and playerid. A player whose
            // put throws is logged and left out, and the rest are still sent.
            for (PlayerModel playerModel : FiTGameEngine.getInstance(mContext).teamSelection)
            {
                try {
                    JSONObject json = new JSONObject();
                    json.put("valueid", playerModel.getValue());
                    json.put("playerid", playerModel.getPlayerId());
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            RequestParams requestParams = new RequestParams();
            requestParams.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            requestParams.put("teamname", iTeamNameEdit.getText().toString());
            // Formatting with Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            requestParams.put("badgeid", String.format(Locale.ENGLISH, "%d", badgeId));
            requestParams.put("array", jsonArray.toString());
            // The device's Settings.Secure.ANDROID_ID is sent as gid.
            requestParams.put("gid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            RequestManager.post(FiTConfig.g_add_user_team_url, requestParams, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    // Both callbacks dismiss the loading view before handling, so any alert from
                    // handleTeamSent is not left under it.
                    LoadingView.dismissLoading();
                    // Decoded with the platform default charset.
                    String response = new String(responseBody);
                    try
                    {
                        JSONObject json = new JSONObject(response);
                        // If the body is not valid JSON, the generic activation-failed alert is
                        // shown.
                        handleTeamSent(json);
                    }
                    catch (JSONException jsonException)
                    {
                        Log.v(TAG, jsonException.getLocalizedMessage());
                        jsonException.printStackTrace();
                        handleTeamSent(null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    LoadingView.dismissLoading();
                    // A transport or HTTP failure is handled the same as an unreadable body:
                    // handleTeamSent(null) shows the generic activation-failed alert.
                    handleTeamSent(null);
                }
            });
        }
        else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    private void moveToNextScreen(final JSONArray miniLeaguesJSON)
    {
        // A non-empty list opens the last-season mini-league screen; an empty or missing one offers
        // to create or join one instead.
        if(miniLeaguesJSON!=null && miniLeaguesJSON.length()>0){
            // finish() only marks the activity to close, so the startActivity call below still
            // runs.
            finish();
            Intent intent = new Intent(this, MinileaguesLastSeasonActivity.class);
            intent.putExtra("json", miniLeaguesJSON.toString());
            startActivity(intent);
        }
        else {
            Utils.customAlert(mContext, mContext.getString(R.string.youvecreateyouriteamnowjoinaminileague),
                    mContext.getString(R.string.create), mContext.getString(R.string.join), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Only the negative button takes the join path and sets both FiTState
                            // flags. Any other button opens the create screen, and every button
                            // closes this activity.
                            if(which==DialogInterface.BUTTON_NEGATIVE)
                            {
                                FiTState.IS_MINI_LEAGUE_FIRST_RUN = true;
                                FiTState.IS_JOIN_TO_MINILEAGUE = true;
                                Intent intent = new Intent(mContext, ViewMiniLeaguesActivity.class);
                                mContext.startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(mContext, CreateMiniLeagueActivity.class);
                                mContext.startActivity(intent);
                                finish();
                            }
                        }
                    });
        }
    }

    //region Async Server Handlers
    private void handleTeamSent(final JSONObject teamSentJSON)
    {
        if(teamSentJSON!=null)
        {
            // optInt returns 0 when responsecode is absent, so a JSON reply without that key takes
            // the success path.
            final int responseCode = teamSentJSON.optInt("responsecode");
            String description = teamSentJSON.optString("description");
            if(responseCode==0)
            {
                FiTGameEngine.getInstance(mContext).selectedTeamActivated();

                // A current user team id other than -1 means existing data only needs its
                // active-team part refreshed. With -1, a full data load is started with the
                // default session id.
                if(TeamManager.getInstance().getCurrentUserTeamId()!=-1)
                {
                    LoadManager.getInstance().refreshActiveTeamSpecificData();
                    TeamManager.getInstance().resetNormal();
                }
                else
                {
                    LoadManager.getInstance().beginDataLoad(SessionManager.getInstance().getDefaultSessionID());
                }

                Branch branch = Branch.getInstance();
                // Reports the Team_Created event to Branch on every successful activation.
                branch.userCompletedAction("Team_Created");

                // When purchased is true, moving on waits for the user to dismiss an alert showing
                // the server's description. Otherwise, or when the key is absent, it moves on at
                // once.
                boolean purchased = teamSentJSON.optBoolean("purchased", false);
                if(purchased){
                    Utils.customAlert(mContext, description, mContext.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The mini-league list is read when OK is pressed; if the key is
                            // missing, optJSONArray gives null and moveToNextScreen offers create
                            // or join.
                            JSONArray miniLeaguesJSON = teamSentJSON.optJSONArray("minileagues");
                            moveToNextScreen(miniLeaguesJSON);
                        }
                    });
                } else {
                    JSONArray miniLeaguesJSON = teamSentJSON.optJSONArray("minileagues");
                    moveToNextScreen(miniLeaguesJSON);
                }

            }
            else
            {
                // On a refusal, the server's description is shown. Dismissing it restarts team
                // picking with null, opens PickiTeam and closes this screen.
                Utils.simpleAlert(mContext, description, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        FiTGameEngine.getInstance(mContext).startPickingNewTeam(null);
                        Intent intent = new Intent(mContext, PickiTeam.class);
                        mContext.startActivity(intent);

                        finish();
                    }
                });
            }
        }
        else
        {
            // Reached on network failure, an unparsable body, or any null reply.
            Utils.simpleAlert(mContext, mContext.getString(R.string.iteamactivationfailed));
        }
    }
    //endregion
}

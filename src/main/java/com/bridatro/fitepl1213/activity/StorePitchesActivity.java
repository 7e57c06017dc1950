/*
 * Lists every pitch style as a row with a title, a preview image and a set-as-pitch button, and
 * posts the chosen pitch to the server. On each resume it registers for "loadmanagerloadeddata"
 * broadcasts and asks LoadManager for the user's owned pitches. The result comes back either
 * straight from dataForURLString or later through the receiver, and both paths end in dataLoaded,
 * which refills ownedPitchIDs and rebuilds the rows. A button press goes through choosePitch to
 * sendPitchRequest, and its response handler calls handlePitchSent, which either shows an alert or
 * sets RESULT_OK and finishes. requestUrl is shared between getActivityData and the receiver so
 * that only the broadcast for this screen's request is handled.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorePitchesActivity extends Activity{
    private Context mContext;
    /**
     * URL of the latest owned-pitches request, set in getActivityData; the receiver compares each
     * broadcast's "url" extra against it, so it stays empty until the first load starts.
     */
    private String requestUrl = "";
    /**
     * Cleared at the start of each dataLoaded call, so repeated loads on every resume don't pile
     * up duplicate IDs.
     */
    private ArrayList<String>ownedPitchIDs = new ArrayList<String>();

    private LinearLayout pitchesContainer;

    /**
     * The ordinal of each constant becomes the button tag in addPitches and then the "pitchid"
     * sent by sendPitchRequest; for example kBeach has ordinal 2 and sends "2". Reordering or
     * inserting constants therefore changes which ID each row sends.
     */
    enum PitchType {
        kHorizontal,
        kAsphalt,
        kBeach,
        kGym,
        kChecked,
        kCheckedDiagonal,
        kCircular,
        kVertical,
        kCheckDiagonalPitch,
        kCheckVerticalPitch,
        kCirclePitch
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_store_pitches);

        mContext = this;

        pitchesContainer = (LinearLayout) findViewById(R.id.pitches_container);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The receiver is registered here and removed in onPause, so load results reach the screen
        // only while it is resumed; it is registered before the request below so a broadcast for
        // that request finds it in place.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));

        // Passing false lets LoadManager answer from what it already holds; the list is requested
        // again on every resume.
        getActivityData(false);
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
            if(intent.getAction().equalsIgnoreCase("loadmanagerloadeddata")){
                // The spinner is dismissed for any load broadcast, even one for another URL.
                LoadingView.dismissLoading();

                String url = intent.getStringExtra("url");
                // Only the broadcast for the URL this screen requested is parsed; broadcasts for
                // other URLs are ignored here.
                if(url.equals(requestUrl)){
                    String data = intent.getStringExtra("data");
                    // A null "data" extra skips dataLoaded entirely, so no rows are rebuilt and no
                    // alert is shown from this path.
                    if(data != null){
                        try {
                            dataLoaded(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    //METHODS
    private void getActivityData(boolean forceLoad){
        // The spinner is dismissed either below, when data is returned at once, or by the receiver
        // when a matching broadcast arrives.
        LoadingView.showLoading(this, true);

        // The session ID is filled into the URL template, and this exact string is what the
        // receiver later matches.
        requestUrl = String.format(FiTConfig.g_getuserpitches_url, SessionManager.getInstance().getDefaultSessionID());

        // The returned value is the response body, not a URL. When it is non-null it is used right
        // away; when it is null the receiver handles the result once a matching broadcast arrives.
        String url = LoadManager.getInstance().dataForURLString(requestUrl, forceLoad, 0);
        if(url != null){
            LoadingView.dismissLoading();

            try {
                dataLoaded(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a JSON array of pitch IDs; a parse failure throws JSONException to the caller, which
     * only logs it. The list and the views are cleared first, so a failed parse leaves the
     * container empty. For example, "[\"1\",4]" gives ownedPitchIDs ["1","4"] and then all eleven
     * rows are rebuilt.
     */
    private void dataLoaded(String data) throws JSONException {
        ownedPitchIDs.clear();

        pitchesContainer.removeAllViews();

        if(data != null){
            JSONArray array = new JSONArray(data);
            for(int i=0;i<array.length(); i++){
                // optString turns numbers into strings (4 becomes "4") and gives "" for null
                // entries.
                ownedPitchIDs.add(array.optString(i));
            }

            addPitches();
        }
        else{
            // Null input shows the failure alert instead of rows.
            Utils.simpleAlert(this, getString(R.string.failedToGetOwnedPitches));
        }
    }

    /**
     * Covers all eleven PitchType constants, so each row gets a localized title and a matching
     * preview drawable.
     */
    private void setPitchDetails(PitchType pType, TextView titleLbl, ImageView pImage){
        switch (pType){
            case kHorizontal:
                titleLbl.setText(mContext.getString(R.string.horizontal));
                pImage.setImageResource(R.drawable.pitchview_horizontal_preview);
                break;
            case kAsphalt:
                titleLbl.setText(mContext.getString(R.string.asphalt));
                pImage.setImageResource(R.drawable.pitchview_asphalt_preview);
                break;
            case kBeach:
                titleLbl.setText(mContext.getString(R.string.beach));
                pImage.setImageResource(R.drawable.pitchview_beach_preview);
                break;
            case kGym:
                titleLbl.setText(mContext.getString(R.string.gymhall));
                pImage.setImageResource(R.drawable.pitchview_gym_preview);
                break;
            case kChecked:
                titleLbl.setText(mContext.getString(R.string.checked));
                pImage.setImageResource(R.drawable.pitchview_thepitch_checked_preview);
                break;
            case kCheckedDiagonal:
                titleLbl.setText(mContext.getString(R.string.checkeddiagonal));
                pImage.setImageResource(R.drawable.pitchview_thepitch_checkeddiagonal_preview);
                break;
            case kCircular:
                titleLbl.setText(mContext.getString(R.string.circular));
                pImage.setImageResource(R.drawable.pitchview_thepitch_circular_preview);
                break;
            case kVertical:
                titleLbl.setText(mContext.getString(R.string.vertical));
                pImage.setImageResource(R.drawable.pitchview_thepitch_vertical_preview);
                break;
            case kCheckDiagonalPitch:
                titleLbl.setText(mContext.getString(R.string.checkeddiagonal2));
                pImage.setImageResource(R.drawable.pitchview_thepitch_new_2_preview);
                break;
            case kCheckVerticalPitch:
                titleLbl.setText(mContext.getString(R.string.checkedvertical2));
                pImage.setImageResource(R.drawable.pitchview_thepitch_new_3_preview);
                break;
            case kCirclePitch:
                titleLbl.setText(mContext.getString(R.string.circular2));
                pImage.setImageResource(R.drawable.pitchview_thepitch_new_4_preview);
                break;
        }
    }

    private void addPitches(){
        // Builds one row per PitchType constant in declaration order; the owned list does not
        // change how many rows appear.
        for (int i=0; i< PitchType.values().length; i++){
            LinearLayout layout = new LinearLayout(mContext);
            LayoutInflater inflater = getLayoutInflater();
            // Because a non-null root is passed, the inflated layout is attached to the new
            // LinearLayout and that wrapper is returned, so rootView is the wrapper and the
            // lookups below search inside it.
            View rootView = inflater.inflate(R.layout.l_store_pitch_object, layout);

            TextView titleLbl = (TextView) rootView.findViewById(R.id.pitch_title);
            ImageView pImage = (ImageView) rootView.findViewById(R.id.pitch_image);

            Button setAsPitchBtn = (Button) rootView.findViewById(R.id.btn_set_as_pitch);
            // The tag is the Integer ordinal, which sendPitchRequest turns into the "pitchid"
            // string.
            setAsPitchBtn.setTag(i);

            setPitchDetails(PitchType.values()[i], titleLbl, pImage);

            pitchesContainer.addView(rootView);
        }
    }

    //ACTIONS
    public void choosePitch(View v){
        // Passes the clicked view on unchanged; its tag becomes the pitch ID in the request.
        sendPitchRequest(v);
    }

    //REQUESTS
    public void sendPitchRequest(final View view){
        // The connection is checked before the spinner appears, so offline taps only show the
        // offline alert.
        if( Utils.dataConnection(this) ) {
            LoadingView.showLoading(this, true);

            String url = FiTConfig.g_setuserpitch_url;
            RequestParams params = new RequestParams();
            params.put( "sessionid",  SessionManager.getInstance().getDefaultSessionID());
            // String.valueOf turns the Integer tag into text, for example 3 becomes "3"; a view
            // with no tag would send "null".
            params.put( "pitchid",  String.valueOf(view.getTag()));

            RequestManager.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int responseCode, Header[] header, byte[] responseData) {

                    try {
                        // Decoded with the platform default charset.
                        String response = new String(responseData);

                        // handlePitchSent dismisses the spinner before parsing, so the spinner is
                        // already hidden when a parse failure reaches the catch below.
                        handlePitchSent(response);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.vc_pitches_txt_setpitchfail));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseData, Throwable error) {
                    try {
                        // The failure body is discarded and null is passed on, so handlePitchSent
                        // shows the generic set-pitch failure alert.
                        String response = null;

                        handlePitchSent(response);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.vc_pitches_txt_setpitchfail));
                    }
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    private void setNewPitchAndFinish(){
        // No data intent is attached, so the caller only learns that a pitch was set, not which
        // one.
        setResult(RESULT_OK);

        finish();
    }

    /**
     * Example trace: {"responsecode":0,"data":{"purchased":"1"},"description":"D"} shows "D" with
     * an OK button that finishes the screen, while {"description":"D"} has no responsecode, so it
     * defaults to 5 and only the alert "D" is shown. Malformed JSON throws to the caller.
     */
    private void handlePitchSent(String response) throws JSONException {
        LoadingView.dismissLoading();

        if(response != null){
            JSONObject jObj = new JSONObject(response );

            if (jObj.optInt( "responsecode", 5 ) == 0)
            {
                JSONObject data = jObj.optJSONObject("data");
                if(data != null){
                    // A missing "purchased" counts as "0", and the comparison ignores case. Any
                    // value other than "1", or a missing data object, finishes the screen at once
                    // with no dialog.
                    String purchased = data.optString("purchased", "0");

                    if(purchased.equalsIgnoreCase("1")){
                        Utils.customAlert(this, jObj.optString("description",""), getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                setNewPitchAndFinish();
                            }
                        });
                    }
                    else{
                        setNewPitchAndFinish();
                    }
                }
                else{
                    setNewPitchAndFinish();
                }
            } else {
                Utils.simpleAlert(this, jObj.optString("description",""));
            }
        }
        else{
            Utils.simpleAlert(mContext, mContext.getString(R.string.vc_pitches_txt_setpitchfail));
        }
    }
}

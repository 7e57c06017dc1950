/*
 * Creates a mini-league from a name and a public or private choice. isPublic starts true and is
 * mirrored into the selected state of the two visibility labels. confirm checks connectivity and a
 * minimum name length, then posts sessionid, name and publiclist as "1" or "0". An OK reply forces
 * a reload of the mini-league summary, opens the summary screen and then the share screen with the
 * name and PIN, and closes this screen; any other reply shows the server's description.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMiniLeagueActivity extends Activity {

    private Context mContext;
    /**
     * Read when confirm runs and kept in a field because the asynchronous reply needs it for the
     * share screen.
     */
    private String miniLeagueName;

    private boolean isPublic = true;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_create_mini_league);
        mContext = this;
        // Syncs the labels with the default public choice as soon as the layout is set.
        this.selectVisibility(this.isPublic);
    }

    public void selectPublic(View view) {
        this.isPublic = true;
        this.selectVisibility(this.isPublic);
    }

    public void selectPrivate(View view) {
        this.isPublic = false;
        this.selectVisibility(this.isPublic);
    }

    /**
     * Compares "response" to "OK" ignoring case; a body that is not JSON or lacks either key
     * throws JSONException to the caller, which shows the create-failure alert.
     */
    private void handleMiniLeagueCreated(byte[] responseBody) throws JSONException {
        JSONObject json = new JSONObject(new String(responseBody));
        if (json.getString("response").equalsIgnoreCase("OK")) {
            // Passes force as true so the summary is fetched again rather than served from cache;
            // the return value is not used here.
            LoadManager.getInstance().dataForURLString(
                    String.format(Locale.ENGLISH, FiTConfig.g_getminileaguesummary_url,
                            SessionManager.getInstance().getDefaultSessionID()), true, 0);
            this.startActivity(new Intent(this, MinileagueSummaryActivity.class));

            // On success the description carries the new league's PIN
            Intent intent = new Intent(this, Share_ML_Activity.class);
            intent.putExtra("mlname", this.miniLeagueName);
            intent.putExtra("mlpin", json.getString("description"));
            // Started after the summary screen, so the share screen is on top and Back from it
            // leads to the summary once this screen finishes.
            startActivity(intent);
            finish();
        } else {
            Utils.simpleAlert(mContext, json.getString("description"));
        }
    }

    public void confirm(View view) {
        // Connectivity is checked first, so when offline only the offline alert appears and the
        // name is not validated.
        if (Utils.dataConnection(this)) {
            EditText edit_mlname =
                    (EditText) this.findViewById(R.id.edit_create_mini_league_name);
            this.miniLeagueName = edit_mlname.getText().toString();
            if (this.validUserInput(this.miniLeagueName) == true) {
                RequestParams params = new RequestParams();
                params.put("sessionid",
                        SessionManager.getInstance().getDefaultSessionID());
                params.put("name", this.miniLeagueName);
                params.put("publiclist", this.isPublic ? "1" : "0");

                // The spinner is shown only once the name has passed validation, so rejected input
                // never leaves it up.
                LoadingView.showLoading(this, true); 
                RequestManager.post(FiTConfig.g_addminileague_url, params,
                        new AsyncHttpResponseHandler() {
                            @Override public void onSuccess(int statusCode, Header[] headers,
                                                            byte[] responseBody) {
                                LoadingView.dismissLoading();
                                try {
                                    handleMiniLeagueCreated(responseBody);
                                } catch (JSONException e) {
                                    // The spinner is already gone, so a reply that cannot be
                                    // parsed shows the create-failure alert.
                                    e.printStackTrace();
                                    Utils.simpleAlert(mContext, mContext.getString(
                                            R.string.vc_createml_txt_mlcreatefail));
                                }
                            }

                            @Override public void onFailure(int statusCode, Header[] headers,
                                                            byte[] responseBody, Throwable error) {
                                LoadingView.dismissLoading();
                                Utils.simpleAlert(mContext, mContext.getString(
                                        R.string.vc_createml_txt_mlcreatefail));
                            }
                        });
            }
        } else {
            Utils.simpleAlert(this, this.getString(R.string.offlineerror));
        }

    }

    /**
     * Rejects names shorter than six characters with an alert: "abcde" fails and "abcdef" passes.
     * The name is not trimmed, so spaces count toward the length.
     */
    private boolean validUserInput(String name) {
        boolean result = true;

        if (name.length() < 6) {
            Utils.simpleAlert(this,
                    this.getString(R.string.vc_createml_txt_mlnameminlen));
            result = false;
        }
        return result;
    }

    /**
     * Exactly one of the two labels ends up selected, matching the boolean passed in.
     */
    private void selectVisibility(boolean isPublic) {
        this.findViewById(R.id.text_create_mini_league_public).setSelected(isPublic);
        this.findViewById(R.id.text_create_mini_league_private).setSelected(!isPublic);
    }
}

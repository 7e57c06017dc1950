/*
 * Lets the user enter a promo code or skip, then moves on to MiniLeagueFirstRunActivity. A
 * non-empty code is posted together with the default session id, and the reply arrives in
 * setResponse, which shows the server description in a message dialog. Only a success reply sets
 * moveOnAfterDismissed, so OK on that dialog moves on; after a failure it only closes and the user
 * can try again.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.webclient.AQueryResponseListener;
import com.bridatro.fitepl1213.webclient.ClientOperation;
import com.bridatro.fitepl1213.webclient.ServerResponseCode;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromocodeActivity extends Activity implements AQueryResponseListener {

    private Dialog mLoadingDialog;
    private Dialog mMsgDialog;
    /**
     * Set only on a success reply; read when the message dialog's OK is pressed.
     */
    private boolean moveOnAfterDismissed;
    private EditText txtPromo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_promocode);
        txtPromo = (EditText) findViewById(R.id.promocode_text);
    }

    public void onSubmit(View v) {

        String promo = txtPromo.getText().toString();

        // An empty code is rejected here without a request, and no loading dialog is opened.
        if (promo.length() > 0) {

            mLoadingDialog = Utils.ShowLoadingDialog(this);

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("promocode", promo);
            ClientOperation.getInstance()
                    .AQueryPostRequestForJSONObject(this, this, "https://api.promoservice.example/public/v1.0/addPromoCode", params,
                                    FiTConfig.REQUEST_ID.kAddPromoCode
                            );

        } else {
            mMsgDialog = Utils.showMesageDialog(this, "No Promo Code provided");
        }
    }

    public void onMsgDialogOk(View v) {

        mMsgDialog.dismiss();
        if (moveOnAfterDismissed)
            moveOn();

    }

    public void onNoPromocode(View v) {

        moveOn();
    }

    /**
     * finish() removes this screen from the back stack, so Back from the next screen does not
     * return here.
     */
    private void moveOn() {

        finish();
        Intent intent = new Intent(this, MiniLeagueFirstRunActivity.class);
        startActivity(intent);
    }

    @Override
    public void setResponse(JSONObject response, FiTConfig.REQUEST_ID requestId) {

        // Dismissed before parsing, so it also closes when a JSONException is thrown below.
        mLoadingDialog.dismiss();

        try {

            if (response != null) {
                int responseCode = response.getInt("responsecode");
                String desc = response.getString("description");

                // Success is a response code equal to the ordinal of ServerResponseCode.E_OK; any
                // other code shows the description without moving on.
                if (responseCode == ServerResponseCode.E_OK.ordinal()) {

                    mMsgDialog = Utils.showMesageDialog(this, desc);
                    moveOnAfterDismissed = true;
                } else {
                    mMsgDialog = Utils.showMesageDialog(this, desc);

                }

            } else {
                mMsgDialog = Utils.showMesageDialog(this, "Failed to connect to our servers, Please try again");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setResponse(JSONArray response, FiTConfig.REQUEST_ID requestId) {

    }

}

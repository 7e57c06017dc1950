/*
 * Collects a poll's title, description and a variable number of answer rows, then posts them to
 * the server. onCreate pre-fills the form from intent extras and keeps the article type.
 * onAddPollAnswer and onRemovePollAnswer grow or shrink the options container. done gathers the
 * non-empty answers with constructOptionsJson, sends them as a Gson JSON array, and checks them
 * with verifiedPoll before posting. A server reply of "OK" returns RESULT_OK and closes the
 * screen; any other reply shows the server's description.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewForumPollActivity extends Activity {

    private EditText mPollTitle, mPollBody;
    private ViewGroup mPollOptionsContainer;
    private Context mContext;
    /**
     * Read from the "articletype" extra and sent unchanged as "typeid"; it stays null when the
     * intent carries no extras.
     */
    private String articleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_new_forum_poll);

        mContext = this;
        mPollTitle = findViewById(R.id.poll_title);
        mPollBody = findViewById(R.id.poll_body);
        mPollOptionsContainer = findViewById(R.id.poll_options_container);

        Bundle b = getIntent().getExtras();

        if (b!=null){
            mPollTitle.setText(b.getString("title"));
            mPollBody.setText(b.getString("body"));
            articleType = b.getString("articletype");
        }

        // Focus goes to the title so the soft keyboard requested below types into it.
        mPollTitle.requestFocus();

        // Show keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    /**
     * Each added row must contain a view with id poll_option_text, because constructOptionsJson
     * looks that id up inside every child of the container.
     */
    public void onAddPollAnswer(View view){

        // Add new minus option
        int layout = R.layout.l_newpolloption_minus;

        LayoutInflater inflater = LayoutInflater.from(this);
        // With a non-null root, inflate attaches the row to that root and returns the root, so v
        // is the new LinearLayout wrapping the row; each container child is therefore a wrapper,
        // and findViewById still reaches the text field inside it.
        View v = inflater.inflate(layout,new LinearLayout(this) );

        mPollOptionsContainer.addView(v);

    }

    /**
     * Always removes the newest row, the last child of the container.
     */
    public void onRemovePollAnswer(View view){

        // Remove the last option
        int idx = mPollOptionsContainer.getChildCount()-1;

        mPollOptionsContainer.removeViewAt(idx);

    }

    /**
     * Checks run in order: title, then description, then option count. The first failure shows its
     * alert and returns false; for example, three rows with only one filled pass the first two
     * checks and fail the third.
     */
    private boolean verifiedPoll(int numberOfOptions){
        String mTitle = mPollTitle.getText().toString();
        String mBody =  mPollBody.getText().toString();

        if (mTitle.length()==0){
            Utils.simpleAlert(this, getString(R.string.polltitleismissing));
            return false;
        }

        if (mBody.length() == 0){
            Utils.simpleAlert(this, getString(R.string.polldescriptionismissing));
            return false;
        }

        if (numberOfOptions < 2){
            Utils.simpleAlert(this, getString(R.string.pollrequiresatleasttwooptions));
            return false;
        }

        return true;

    }

    public void done(View view){

        // The offline check comes before anything is built, so no request is attempted without a
        // connection.
        if (!Utils.dataConnection(this)){
            Utils.simpleAlert(this, getString(R.string.offlineerror));
            return;
        }

        RequestParams params = new RequestParams();

        // Build Params
        params.put("title", mPollTitle.getText().toString());
        params.put("body",  mPollBody.getText().toString());
        params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
        params.put("typeid", articleType);


        // Blank rows are already dropped here, so three rows with one left empty count as 2
        // options and pass validation.
        ArrayList<String> options = constructOptionsJson();
        Gson gson = new Gson();
        // The list becomes a JSON array string, for example ["Yes","No"], and is sent as a single
        // "options" field.
        String optionsJsonString = gson.toJson(options);
        params.put("options", optionsJsonString);

        // Validation runs after params are built; if it fails, nothing is posted and the form
        // stays open.
        if (!verifiedPoll(options.size())){
            return;
        }

        // Both callbacks below dismiss this loading view before doing anything else.
        LoadingView.showLoading(this,true);

        // Adding new poll
        RequestManager.post(FiTConfig.g_addnewspoll_url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                LoadingView.dismissLoading();
                try {
                    JSONObject serverResult = new JSONObject(new String(responseBody));

                    // The "response" field is compared to "OK" ignoring case; getString throws
                    // JSONException when the key is absent.
                    if (serverResult.getString("response").equalsIgnoreCase("OK")){

                        setResultOkAndFinish();

                    } else {
                        // The server's own "description" text is shown and the activity stays open
                        // so the user can edit and retry.
                        Utils.simpleAlert(mContext, serverResult.getString("description"));
                    }

                } catch (JSONException e) {
                    // Unparseable replies are only printed; the loading view is already gone and
                    // no alert appears.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                LoadingView.dismissLoading();
                Utils.simpleAlert(mContext, mContext.getString(R.string.vc_addpoll_txt_failedtoaddpoll));

            }
        });

    }

    private void setResultOkAndFinish(){
        // No result intent is attached; the caller only learns that the poll was added.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Returns a plain list of answer texts; done serialises it. Children are walked from index 0,
     * so answer order matches the on-screen order from top to bottom.
     */
    private ArrayList<String> constructOptionsJson(){
        ArrayList<String> options = new ArrayList<String>();

        int c = mPollOptionsContainer.getChildCount();

        for (int i=0;i<c;i++){

            // Get the option row
            View v = mPollOptionsContainer.getChildAt(i);

            // Get option
            EditText optionTextField = v.findViewById(R.id.poll_option_text);
            String text = optionTextField.getText().toString();

            // Only empty text is skipped; the length is checked without trimming, so
            // whitespace-only answers are kept.
            if (text.length() > 0) {

                options.add(text);

            }
        }

        return options;

    }

}

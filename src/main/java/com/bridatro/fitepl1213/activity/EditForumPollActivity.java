/*
 * Edits an existing forum poll. onCreate fills the title and body from the Intent extras, parses
 * the original answers and fills one option row per answer, with each row's tag holding its
 * answerid. On submit, done validates the form and builds the options list from the rows. Each
 * non-blank row is sent as live ("a"), keeping its id only if that id is among the originals, and
 * every original that is no longer present is appended with status "d". It posts the list and
 * closes with RESULT_OK when the server answers "ok". mOriginalAnswers is shared by population, id
 * checks and deletion detection.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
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

public class EditForumPollActivity extends Activity {

    private static final String TAG = EditForumPollActivity.class.getName();
    private Context mContext;
    private String pollId;
    private EditText mPollTitle;
    private EditText mPollBody;
    private String pollType;
    private ViewGroup mPollOptionsContainer;
    /**
     * Each element carries answerid and answertext. It stays null if the answers extra is missing
     * or cannot be parsed.
     */
    private JSONArray mOriginalAnswers;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_new_forum_poll);
        mContext = this;

        mPollTitle = (EditText) findViewById(R.id.poll_title);
        mPollBody = (EditText) findViewById(R.id.poll_body);
        mPollOptionsContainer = (ViewGroup) findViewById(R.id.poll_options_container);

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            mPollTitle.setText(b.getString("title"));
            mPollBody.setText(b.getString("body"));
            // getInt returns 0 for a missing key, so a missing id or type becomes "0".
            pollId = String.valueOf(b.getInt("pollid"));
            pollType = String.valueOf(b.getInt("type"));
            String answersString = b.getString("answers");
            try {
                // If parsing fails the error is only logged, mOriginalAnswers stays null and no
                // rows are filled.
                mOriginalAnswers = new JSONArray(answersString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mOriginalAnswers != null) {
            populateAnswers();
        }

    }

    private void populateAnswers() {
        int length = mOriginalAnswers.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject o = mOriginalAnswers.getJSONObject(i);
                // The first two rows come from the layout itself, and extra rows are added only
                // from the third answer on. With four answers, rows 0 and 1 are reused and two
                // rows are added for i = 2 and 3.
                if (i > 1) {
                    onAddPollAnswer(null);
                }
                EditText pollOptionEdit = (EditText) mPollOptionsContainer
                        .getChildAt(i).findViewById(R.id.poll_option_text);
                pollOptionEdit.setText(o.getString("answertext"));
                // The tag is what constructOptionsJson later reads back as this row's answerid.
                pollOptionEdit.setTag(o.getString("answerid"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onAddPollAnswer(View v) {
        LayoutInflater lif = LayoutInflater.from(EditForumPollActivity.this);
        LinearLayout ll = new LinearLayout(EditForumPollActivity.this);
        // With a non-null root, inflate attaches the row to ll and returns ll, so each added child
        // is a LinearLayout wrapping the option layout.
        View optionView = lif.inflate(R.layout.l_newpolloption_minus, ll);
        mPollOptionsContainer.addView(optionView);
    }

    public void onRemovePollAnswer(View v) {
        // The container never drops below two option rows.
        if (mPollOptionsContainer.getChildCount() > 2) {
            // The remove button's grandparent is the row that is a direct child of the container,
            // so this only works while the button sits two levels inside its row.
            Integer position = mPollOptionsContainer.indexOfChild((View) v
                    .getParent().getParent());
            mPollOptionsContainer.removeViewAt(position);
        }
    }

    /**
     * Ids are compared ignoring case and the first match wins.
     */
    private boolean isInOriginalAnswers(String answerId) {
        int length = mOriginalAnswers.length();
        for (int i = 0; i < length; i++) {
            JSONObject o = mOriginalAnswers.optJSONObject(i);
            if (o != null) {
                if (o.optString("answerid").equalsIgnoreCase(answerId)) {
                    Log.d(TAG, "in original answers:" + answerId);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean verifiedPoll() {
        boolean ok = true;
        String title = mPollTitle.getText().toString();
        String body = mPollBody.getText().toString();

        if (title.length() == 0) {
            ok = false;
            Utils.simpleAlert(this,
                    mContext.getString(R.string.polltitleismissing));
            return ok;
        }
        if (body.length() == 0) {
            ok = false;
            Utils.simpleAlert(this,
                    mContext.getString(R.string.polldescriptionismissing));
            return ok;
        }
        // Only live options count, because deleted originals carry status "d". For example, three
        // rows with one left blank give two live options and pass.
        ArrayList<JSONObject> optionsList = constructOptionsJson();
        int liveCount = 0;
        for (JSONObject option : optionsList) {
            if ("a".equals(option.optString("status"))) {
                liveCount++;
            }
        }
        if (liveCount < 2) {
            ok = false;
            Utils.simpleAlert(this,
                    mContext.getString(R.string.pollrequiresatleasttwooptions));
            return ok;
        }

        return ok;
    }

    public void done(View v) {
        if (Utils.dataConnection(this)) {
            if (verifiedPoll() == true) {
                LoadingView.showLoading(this, true);

                RequestParams params = new RequestParams();
                params.put("sessionid", SessionManager.getInstance()
                        .getDefaultSessionID());
                params.put("title", mPollTitle.getText().toString());
                params.put("body", mPollBody.getText().toString());
                ArrayList<JSONObject> optionsList = constructOptionsJson();
                JSONArray optionsJson = new JSONArray(optionsList);
                params.put("options", optionsJson.toString());
                params.put("typeid", pollType);

                // String.valueOf always gives a non-empty string, so newspollid is sent whenever
                // pollId was set from the extras.
                if (pollId.length() > 0) {
                    params.put("newspollid", pollId);
                }

                RequestManager.post(FiTConfig.URL_EDIT_POLL, params,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int paramInt,
                                    Header[] paramArrayOfHeader,
                                    byte[] paramArrayOfByte) {
                                LoadingView.dismissLoading();
                                try {
                                    JSONObject jsonRes = new JSONObject(
                                            new String(paramArrayOfByte));
                                    String responseString = jsonRes
                                            .optString("response");
                                    String descriptionString = jsonRes
                                            .optString("description");
                                    // The server signals success with response "ok", in any case.
                                    if (responseString
                                            .equalsIgnoreCase("ok")) {
                                        // POLL sent
                                        handlePollSent(true);

                                    } else {
                                        Utils.simpleAlert(mContext,
                                                descriptionString);
                                        // handlePollSent(false) does nothing, so the form stays
                                        // open after the alert for the user to retry.
                                        handlePollSent(false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utils.simpleAlert(mContext,
                                            mContext.getString(R.string.failedtoeditpoll));
                                }

                            }

                            @Override
                            public void onFailure(int paramInt,
                                    Header[] paramArrayOfHeader,
                                    byte[] paramArrayOfByte,
                                    Throwable paramThrowable) {
                                LoadingView.dismissLoading();
                                Utils.simpleAlert(mContext,
                                        mContext.getString(R.string.failedtoeditpoll));

                            }
                        });
            }
        } else {
            Utils.simpleAlert(this,
                    getResources().getString(R.string.offlineerror));
        }
    }

    // On success, return to the caller with RESULT_OK
    private void handlePollSent(boolean success) {
        if (success) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

    }

    private ArrayList<JSONObject> constructOptionsJson() {
        ArrayList<JSONObject> jsonOptions = new ArrayList<JSONObject>();
        ViewGroup container = mPollOptionsContainer;
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            EditText et = (EditText) container.getChildAt(i).findViewById(
                    R.id.poll_option_text);
            String opt = et.getText().toString();
            // Blank rows are skipped. A cleared original row therefore drops its id from the list
            // and is sent as deleted.
            if (opt.length() > 0) {
                String answerId = "0";
                boolean isOriginal = false;
                try {
                    // Rows added by onAddPollAnswer have no tag, so getTag() is null and toString
                    // throws. The catch leaves answerId as "0", which marks the option as new.
                    answerId = et.getTag().toString();
                } catch (Exception e) {
                }
                // An id is kept only if it is among the originals; anything else is sent as "0".
                isOriginal = isInOriginalAnswers(answerId);
                JSONObject jsonObj = new JSONObject();
                try {

                    if(isOriginal)
                    {
                        jsonObj.put("answerid", answerId);
                    }else
                    {
                        jsonObj.put("answerid", "0");
                    }

                    jsonObj.put("answertext", opt);
                    jsonObj.put("status", "a");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonOptions.add(jsonObj);
            }
        }
        // Deleted originals are appended after the live options, so the server gets one list with
        // both.
        ArrayList<JSONObject> deleted = getDeletedAnswers(jsonOptions);
        jsonOptions.addAll(deleted);
        return jsonOptions;
    }

    private ArrayList<JSONObject> getDeletedAnswers(ArrayList<JSONObject> newOptions) {
        ArrayList<JSONObject> output = new ArrayList<JSONObject>();
        int length = mOriginalAnswers.length();
        for (int i = 0; i < length; i++) {
            JSONObject o = mOriginalAnswers.optJSONObject(i);
            if (o != null) {
                int size = newOptions.size();
                boolean flag = true;
                for (int j = 0; j < size; j++) {
                    JSONObject obj = newOptions.get(j);
                    // An original counts as kept if any new option has the same answerid, ignoring
                    // case.
                    if (o.optString("answerid").equalsIgnoreCase(obj.optString("answerid"))) {
                        flag = false;
                    }
                }
                if (flag)
                {
                    try {
                        // This sets status on the object inside mOriginalAnswers itself, not on a
                        // copy, and the "d" stays on it for later calls.
                        o.put("status", "d");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    output.add(o);
                }
            }
        }
        Log.d(TAG, "deleted Obj:"+output.size());
        return output;
    }
}

/*
 * Signs a user in with an email and password by trying two services in turn. checkdLoginWithEmail
 * posts a JSON body through RequestMgr, and its callback is moved onto the UI thread before
 * handleCheckdSignInComplete acts on the result code. That result either stores the token and
 * links accounts, opens NewUserActivity with the returned profile, or falls back to a form post in
 * fitLoginWithEmail. A successful FiT login opens a session, stores the user's details, starts the
 * data load and moves to migration, home or team creation. The password reminder runs the same
 * two-step fallback, and each request shows the loading view, which its handler dismisses.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bridatro.fitepl1213.DataStore;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.AccountLinkManager;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.manager.RequestMgr;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends Activity {

    private EditText emailEdit;
    private EditText passwordEdit;
    /**
     * Always this activity; the request callbacks cast it back to SignInActivity to reach
     * runOnUiThread.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_sign_in_screen);

        mContext = this;

        emailEdit = (EditText) findViewById(R.id.edit_email);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        // The typeface is reset to Typeface.DEFAULT, then typed characters are masked with a
        // password transformation.
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Opens a chooser for a send intent whose recipient, subject and body are set here, with the
     * subject and body from string resources; a toast is shown if ActivityNotFoundException is
     * thrown.
     */
    public void help(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/xml");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.goalfantasyfootball));
        i.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.sendfrommyandroid));
        try {
            startActivity(Intent.createChooser(i, mContext.getString(R.string.chooseanapplication)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, mContext.getString(R.string.therearenoemailclientsinstalled), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delegates to back handling, so leaving this screen behaves like the system back button.
     */
    public void cancel(View v) {
        this.onBackPressed();
    }

    /**
     * Prompts for an email in a dialog; Send passes the raw text to sendPasswordReminder, which
     * does its own validation, and Cancel only closes the dialog.
     */
    public void passwordReminder(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.dialog_password_reminder_request_title));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        alert.setView(input);

        alert.setPositiveButton(getString(R.string.sendTitle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sendPasswordReminder(input.getText().toString());
            }
        });

        alert.setNegativeButton(getString(R.string.cancelTitle), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    /**
     * First login attempt; brand and source come from FiTConfig. When offline it shows an alert
     * and sends nothing. A failed request or a body that is not valid JSON both reach the handler
     * as null, which shows the generic sign-in failure.
     */
    private void checkdLoginWithEmail(final String email, final String password) {
        if (Utils.dataConnection(mContext)) {
            JsonObject requestBodyObj = new JsonObject();
            requestBodyObj.addProperty("email", email);
            requestBodyObj.addProperty("password", password);
            requestBodyObj.addProperty("brand", FiTConfig.g_brand);
            requestBodyObj.addProperty("source", FiTConfig.g_source);
            LoadingView.showLoading(mContext, true);
            RequestMgr.INSTANCE.postRequest(mContext, FiTConfig.g_checkdlogin_url, requestBodyObj, new Function3<Boolean, String, Object, Unit>() {
                @Override
                public Unit invoke(final Boolean success, String msg, final Object data) {
                    ((SignInActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                try {
                                    // data is treated as the raw response body in String form.
                                    JSONObject response = new JSONObject((String) data);
                                    handleCheckdSignInComplete(response, email, password);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handleCheckdSignInComplete(null, email, password);
                                }
                            } else {
                                handleCheckdSignInComplete(null, email, password);
                            }
                        }
                    });
                    // Returns null as the Unit result of the Kotlin function type.
                    return null;
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * Dismisses the loading view from checkdLoginWithEmail, then branches on "code"; a missing
     * code reads as -1 and, unless it matches a FiTConfig code, ends in the message alert.
     */
    private void handleCheckdSignInComplete(JSONObject response, String email, String password) {
        LoadingView.dismissLoading();
        if (response != null) {
            int responseCode = response.optInt("code", -1);
            if (responseCode == FiTConfig.kUPSuccess) {
                // Success: keep the returned JWT and the email, then hand control to
                // AccountLinkManager for the next step.
                Utils.setStoredStringKey("checkdjwt", response.optString("token", ""), this);
                Utils.setStoredStringKey("emailaddress", email, this);
                AccountLinkManager.INSTANCE.linkAccountsOnActivity(this, false);
            } else if (responseCode == FiTConfig.kUPErrorNotFound) {
                // Not found here, so the same credentials are retried against the FiT login, which
                // shows the loading view again.
                fitLoginWithEmail(email, password);
            } else if (responseCode == FiTConfig.kUPErrorMissingData) {
                // Missing data: the token is still stored and the user is sent to NewUserActivity
                // to complete their details.
                Utils.setStoredStringKey("checkdjwt", response.optString("token", ""), this);
                Intent intent = new Intent(this, NewUserActivity.class);
                try {
                    JSONObject profile = response.getJSONObject("profile");
                    if (profile != null) {
                        intent.putExtra("existinguserdetails", profile.toString());
                    } else {
                        intent.putExtra("existinguserdetails", new JSONObject().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    intent.putExtra("existinguserdetails", new JSONObject().toString());
                }
                startActivity(intent);
            } else {
                // Any other code shows the server's message, or "?" when it has none.
                Utils.simpleAlert(this, response.optString("message", "?"));
            }
        } else {
            Utils.simpleAlert(this, getString(R.string.vc_signin_txt_signinfailed));
        }
    }

    /**
     * Second login attempt, sent as form parameters with device details: ANDROID_ID under "gid",
     * the manufacturer under "model" and the model under "deviceversion". An HTTP failure or a
     * body that does not parse both become a null response.
     */
    private void fitLoginWithEmail(final String email, final String password) {
        if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(mContext, true);
            RequestParams params = new RequestParams();
            params.put("email", email);
            params.put("password", password);
            params.put("gid", android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("deviceos", "Android");
            params.put("model", (Build.MANUFACTURER));
            params.put("deviceversion", (Build.MODEL));
            RequestManager.post(FiTConfig.g_login_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    try {
                        // Decodes the bytes with the platform's default charset before parsing.
                        JSONObject response = new JSONObject(new String(binaryData));
                        handleFiTSignInComplete(response, email);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleFiTSignInComplete(null, email);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    handleFiTSignInComplete(null, email);
                }
            });
        } else {
            Utils.simpleAlert(mContext, getString(R.string.offlineerror));
        }
    }

    /**
     * Success is a "response" of "OK", in any case; on success "description" carries the session
     * id, and on failure it carries the text to show.
     */
    private void handleFiTSignInComplete(JSONObject response, String email) {
        LoadingView.dismissLoading();
        if (response != null) {
            String result = response.optString("response", "");
            if (result.equalsIgnoreCase("OK")) {
                String sessionID = response.optString("description");
                // The session is opened and its id and the user id are saved before the data load,
                // which is started with that session id.
                SessionManager.getInstance().openDefaultSession(sessionID);
                Utils.StoreCurrentSessionId(mContext, sessionID);
                Utils.StoreCurrentUserId(mContext, response.optString("userid"));
                // Age is stored as -1 when the response does not include it.
                Utils.setStoredIntegerKey("age", response.optInt("age", -1), mContext);
                // The login already sent the device id, so this flag, under the key
                // SplashActivity.checkIdentifiers reads, stops it being posted a second time.
                Utils.setStoredBooleanKey("postedgoogleid", true, mContext);
                Utils.setStoredStringKey("emailaddress", email, this);
                Utils.updatePushToken(mContext);
                // Caches are cleared before the new load so data from an earlier session is not
                // mixed in.
                DataStore.getInstance().clearCaches();
                LoadManager.getInstance().beginDataLoad(sessionID);
                // A migrated account goes to migration and skips the createteam check entirely.
                if (response.optBoolean("migrated", false)) {
                    Utils.setStoredBooleanKey("hasstartedmigration", true, this);
                    Utils.launchMigration(this);
                } else {
                    boolean createTeam = response.optBoolean("createteam", false);
                    moveToNextScreen(createTeam);
                }
            } else {
                Utils.simpleAlert(this, response.optString("description", "?"));
            }
        } else {
            Utils.simpleAlert(this, getString(R.string.vc_signin_txt_signinfailed));
        }
    }

    /**
     * Clears any stored session id so that a failed attempt cannot leave an old session in place,
     * then starts the first login step.
     */
    public void signIn(View v) {
        if (validateUserInput()) {
            Utils.removeSessionId(this);
            checkdLoginWithEmail(emailEdit.getText().toString(), passwordEdit.getText().toString());
        }
    }

    /**
     * Checks run in order and only the first failure is shown; a valid email with "abcde" fails on
     * length, while "abcdef" passes.
     */
    private boolean validateUserInput() {
        if (!Utils.isEmailValid(emailEdit.getText().toString())) {
            Utils.simpleAlert(mContext, getString(R.string.emailaddressappearstobeinvalid));
            return false;
        } else if (passwordEdit.getText().toString().length() < 6) {
            Utils.simpleAlert(mContext, getString(R.string.passwordmustbeatleastcharacterslong));
            return false;
        }

        return true;
    }


    private void moveToNextScreen(boolean createTeam) {
        if (createTeam) {
            createTeam();
        } else {
            loginUser();
        }
    }

    /**
     * finish only marks this activity to close, so the home screen can still be started from it
     * afterwards.
     */
    private void loginUser() {
        this.finish();
        Intent homeScreen = new Intent(this, FiTHomeScreen.class);
        this.startActivity(homeScreen);
    }

    /**
     * Launches home, then team creation, then the tutorial, each over the previous one, so the
     * tutorial shows first and backing out returns through team creation to home.
     */
    private void createTeam() {
        loginUser();

        Intent createTeamScreen = new Intent(this, CreateNewiTeamActivity.class);
        startActivity(createTeamScreen);
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
    }


    /**
     * An invalid email is ignored without any message; otherwise the JSON service is asked first,
     * and it falls back to the FiT service when the account is not found.
     */
    private void sendPasswordReminder(final String email) {
        if (Utils.isEmailValid(email)) {
            JsonObject requestBodyObj = new JsonObject();
            requestBodyObj.addProperty("email", email);
            requestBodyObj.addProperty("brand", FiTConfig.g_brand);
            requestBodyObj.addProperty("source", FiTConfig.g_source);

            if (Utils.dataConnection(this)) {
                LoadingView.showLoading(this, true);
                RequestMgr.INSTANCE.postRequest(this, FiTConfig.g_checkdpassword_url, requestBodyObj, new Function3<Boolean, String, Object, Unit>() {
                    @Override
                    public Unit invoke(final Boolean success, String msg, final Object data) {
                        ((SignInActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    try {
                                        JSONObject response = new JSONObject((String) data);
                                        handleCheckdReminderRequested(response, email);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        handleCheckdReminderRequested(null, email);
                                    }
                                } else {
                                    handleCheckdReminderRequested(null, email);
                                }
                            }
                        });
                        return null;
                    }
                });
            } else {
                Utils.simpleAlert(this, getString(R.string.offlineerror));
            }
        }
    }

    /**
     * Only the not-found code falls through to the FiT reminder; every other code, including
     * success, shows the server's message.
     */
    private void handleCheckdReminderRequested(JSONObject response, final String email) {
        LoadingView.dismissLoading();
        if (response != null) {
            int responseCode = response.optInt("code", -1);
            if (responseCode == FiTConfig.kUPErrorNotFound) {
                sendFitPasswordReminder(email);
            } else {
                Utils.simpleAlert(this, response.optString("message", "?"));
            }
        } else {
            Utils.simpleAlert(this, getString(R.string.vc_signin_txt_passwordrequestfailed));
        }
    }

    /**
     * Form post with just the email; a parse or HTTP failure reaches the handler as null, which
     * shows the request-failed alert.
     */
    private void sendFitPasswordReminder(final String email) {
        if (Utils.dataConnection(this)) {
            RequestParams params = new RequestParams();
            params.put("email", email);
            LoadingView.showLoading(this, true);
            RequestManager.post(FiTConfig.g_passwordreminder_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    try {
                        JSONObject response = new JSONObject(new String(binaryData));
                        handleFiTReminderRequested(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleFiTReminderRequested(null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    handleFiTReminderRequested(null);
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * Shows the server's "description" text whatever the outcome, or the generic failure alert
     * when there is no parsed response.
     */
    private void handleFiTReminderRequested(JSONObject response) {
        LoadingView.dismissLoading();
        if (response != null) {
            Utils.simpleAlert(this, response.optString("description", "?"));
        } else {
            Utils.simpleAlert(this, getString(R.string.vc_signin_txt_passwordrequestfailed));
        }
    }

}

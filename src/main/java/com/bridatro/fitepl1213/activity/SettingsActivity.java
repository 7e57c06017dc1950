/*
 * Shows and edits the signed-in user's profile settings. On creation it requests two user records
 * through LoadManager: the first fills name, email, opt-in toggles, date of birth and supported
 * team, and the second fills team name and badge. Each record is handled at once when LoadManager
 * returns it directly, or later when mMessageReceiver gets a broadcast whose url matches. The
 * update button first PUTs the profile through RequestMgr, and only when that reports kUPSuccess
 * does it post session id, returned token, badge and team name through RequestManager; success
 * there refreshes cached data and leaves the screen. The fields dob, dobSet, badgeId,
 * supportedTeam and updatedFavourites carry state between the load handlers, the picker results
 * and the update.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.manager.RequestMgr;
import com.bridatro.fitepl1213.model.ModelReseter;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.views.MgrDetailsTxtFld;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the delegate for every MgrDetailsTxtFld, so each field's edit button lands in
 * editBtnPressed, and as the date listener, so both the picker dialog and loaded profile data go
 * through onDateSet.
 */
public class SettingsActivity extends Activity implements MgrDetailsTxtFld.MgrDetailsTxtFldDelegate, DatePickerDialog.OnDateSetListener {

    private Context mContext;
    /**
     * Used to show the keyboard in editBtnPressed and to hide it again in onPause.
     */
    private InputMethodManager imm;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they only need to
     * differ from each other.
     */
    private final int SELECT_BADGE = 2;
    private final int SELECT_SUPPORTS = 3;

    private MgrDetailsTxtFld firstNameFld;
    private MgrDetailsTxtFld lastNameFld;
    private MgrDetailsTxtFld emailAddressFld;
    private MgrDetailsTxtFld oldPasswordFld;
    private MgrDetailsTxtFld newPasswordFld;
    private MgrDetailsTxtFld teamnameFld;
    private MgrDetailsTxtFld dobFld;
    private MgrDetailsTxtFld supportsFld;
    private ImageView imageBadge;
    private TextView faEmailAlerts;
    private TextView checkdEmailAlerts;
    /**
     * Empty until getActivityData sets them. The receiver compares each broadcast's url with these
     * two values to decide which handler gets the payload.
     */
    private String faUserRequestUrl = "";
    private String fitUserRequestUrl = "";
    /**
     * Stays -1 until a badge is picked in this session, and handleUserDataSent sends badgeid only
     * when it is not -1. The badge loaded in handleTeamData is shown but never stored here.
     */
    private int badgeId = -1;
    /**
     * Created as the current time in onCreate; dobSet stays false until onDateSet runs, whether
     * from loaded data or from the picker.
     */
    private Calendar dob;
    private boolean dobSet = false;
    /**
     * Null until a successful profile is handled. While it is null, update sends no favourites key
     * at all, so an update made before the profile loads leaves favourites out rather than sending
     * an empty list.
     */
    private JsonArray updatedFavourites = null;
    /**
     * The single team-type favourite, kept apart from updatedFavourites and appended to the
     * favourites array only at update time.
     */
    private JsonObject supportedTeam = null;

    /**
     * Registered only between onResume and onPause for "loadmanagerloadeddata" broadcasts, which
     * carry "url" and "data" extras.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoadingView.dismissLoading();

            String url = intent.getStringExtra("url");

            // Broadcasts whose url matches neither stored url get only the loading dismissal
            // above.
            if (url.equals(faUserRequestUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null) {
                    LoadingView.dismissLoading();

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Because the call sits in finally, a parse failure still reaches the
                        // handler with a null object, and the handler returns early on null.
                        handleUserData(obj);
                    }
                }
            } else if (url.equals(fitUserRequestUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null) {
                    LoadingView.dismissLoading();

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        handleTeamData(obj);
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, so a cancelled picker leaves badgeId and the image unchanged.
        // parseInt throws NumberFormatException if the returnId extra is not numeric.
        if (requestCode == SELECT_BADGE && resultCode == Activity.RESULT_OK) {
            ImageView img = findViewById(R.id.img_settings_team_badge);
            badgeId = Integer.parseInt(data.getStringExtra("returnId"));

            // Ids above 1000 refer to gold badges
            if (badgeId > 1000) {
                // For example, returnId "1007" gives badgeId 1007 and loads
                // teambadge_gold_7_large, while "12" takes the else branch and loads
                // teambadge_12_105px.
                Picasso.get().load(Utils.getResId(String.format(Locale.ENGLISH, "teambadge_gold_%d_large", badgeId - 1000))).into(img);
            } else {
                Picasso.get().load(Utils.getResId(String.format(Locale.ENGLISH, "teambadge_%d_105px", badgeId))).into(img);
            }
        } else if (requestCode == SELECT_SUPPORTS && resultCode == Activity.RESULT_OK) {
            String favTeamName = data.getStringExtra("favTeamName");
            String favTeamId = data.getStringExtra("favTeamId");

            // Both extras must be non-empty; otherwise the previous supportedTeam and the field
            // text are kept.
            if (favTeamName != null && !favTeamName.isEmpty() && favTeamId != null && !favTeamId.isEmpty()) {
                // Replaces any earlier supported team and always uses type "team", the same shape
                // handleUserData builds.
                supportedTeam = new JsonObject();
                supportedTeam.addProperty("name", favTeamName);
                supportedTeam.addProperty("id", favTeamId);
                supportedTeam.addProperty("type", "team");
                supportsFld.getTxtFldField().setText(favTeamName);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_settings);

        // The network callbacks cast mContext back to SettingsActivity to reach runOnUiThread, so
        // it must stay this activity.
        this.mContext = SettingsActivity.this;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        firstNameFld = (MgrDetailsTxtFld) findViewById(R.id.settingsFirstnameFld);
        firstNameFld.configure(MgrDetailsTxtFld.ManagerDetails.EFirstnameFld, this);
        lastNameFld = (MgrDetailsTxtFld) findViewById(R.id.settingsLastnameFld);
        lastNameFld.configure(MgrDetailsTxtFld.ManagerDetails.ELastnameFld, this);
        emailAddressFld = (MgrDetailsTxtFld) findViewById(R.id.settingsEmailFld);
        emailAddressFld.configure(MgrDetailsTxtFld.ManagerDetails.EEmailFld, this);
        oldPasswordFld = (MgrDetailsTxtFld) findViewById(R.id.settingsOldPasswordFld);
        oldPasswordFld.configure(MgrDetailsTxtFld.ManagerDetails.EOldPasswordFld, this);
        newPasswordFld = (MgrDetailsTxtFld) findViewById(R.id.settingsNewPasswordFld);
        newPasswordFld.configure(MgrDetailsTxtFld.ManagerDetails.ENewPasswordFld, this);
        teamnameFld = (MgrDetailsTxtFld) findViewById(R.id.settingsTeamNameFld);
        teamnameFld.configure(MgrDetailsTxtFld.ManagerDetails.ETeamNameFld, this);
        dobFld = (MgrDetailsTxtFld) findViewById(R.id.settingsDobFld);
        dobFld.configure(MgrDetailsTxtFld.ManagerDetails.EDobFld, this);
        supportsFld = (MgrDetailsTxtFld) findViewById(R.id.settingsSupportsFld);
        supportsFld.configure(MgrDetailsTxtFld.ManagerDetails.ESupportsFld, this);
        imageBadge = (ImageView) findViewById(R.id.img_settings_team_badge);
        faEmailAlerts = (TextView) findViewById(R.id.text_settings_fa_emails);
        checkdEmailAlerts = (TextView) findViewById(R.id.text_settings_checkd_emails);

        // Starting at now means the date picker opens on today when no date of birth was loaded.
        dob = Calendar.getInstance();

        getActivityData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so broadcasts are handled only while the screen
        // is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any view in the window shares the same token, so the first field's token hides the
        // keyboard whichever field has focus.
        imm.hideSoftInputFromWindow(firstNameFld.getWindowToken(), 0);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Handles both urls the same way: show loading, ask LoadManager for the data, and if a string
     * comes back, dismiss the loading view, parse it and hand it to its handler. When the return
     * is null the loading view stays up, and the stored url lets mMessageReceiver route a later
     * broadcast for it.
     */
    private void getActivityData() {
        faUserRequestUrl = FiTConfig.g_checkdgetuser_url;
        LoadingView.showLoading(this, true);
        String response = LoadManager.getInstance().dataForURLString(faUserRequestUrl, true, 15 * 60 * 1000);
        if (response != null) {
            LoadingView.dismissLoading();

            JSONObject obj = null;
            try {
                obj = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                handleUserData(obj);
            }
        }

        // g_getuser_url is a format string filled with the session id; the English locale keeps
        // the formatting independent of the device locale.
        fitUserRequestUrl = String.format(Locale.ENGLISH, FiTConfig.g_getuser_url, SessionManager.getInstance().getDefaultSessionID());
        LoadingView.showLoading(this, true);
        response = LoadManager.getInstance().dataForURLString(fitUserRequestUrl, true, 15 * 60 * 1000);
        if (response != null) {
            LoadingView.dismissLoading();

            JSONObject obj = null;
            try {
                obj = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                handleTeamData(obj);
            }
        }
    }

    /**
     * Ignores the payload unless code equals kUPSuccess and a profile object is present; missing
     * name or email strings become empty text.
     */
    private void handleUserData(JSONObject obj) {
        if (obj == null || obj.optInt("code", -1) != FiTConfig.kUPSuccess) {
            return;
        }

        JSONObject profileObj = obj.optJSONObject("profile");
        if (profileObj == null) {
            return;
        }

        firstNameFld.getTxtFldField().setText(profileObj.optString("firstname", ""));
        lastNameFld.getTxtFldField().setText(profileObj.optString("lastname", ""));
        emailAddressFld.getTxtFldField().setText(profileObj.optString("email", ""));

        JSONObject optionsObj = profileObj.optJSONObject("optins");
        if (optionsObj != null) {
            // The fitcontact flag drives faEmailAlerts and facontact drives checkdEmailAlerts, and
            // update writes each toggle back under the same key, so both keep their pairing on a
            // round trip. A missing optins object leaves both toggles as they were.
            boolean receiveFaEmails = optionsObj.optBoolean("fitcontact", false);
            boolean receiveCheckdEmails = optionsObj.optBoolean("facontact", false);

            faEmailAlerts.setSelected(receiveFaEmails);
            checkdEmailAlerts.setSelected(receiveCheckdEmails);
        }

        // Parses yyyy-MM-dd. For example, "2001-03-05" sets dob, then onDateSet(null, 2001, 2, 5)
        // shows "5/3/2001" and sets dobSet. An unparsable string is logged and leaves dob and
        // dobSet unchanged.
        String dobString = profileObj.optString("dob", "");
        if (!dobString.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                Date dobDate = sdf.parse(dobString);
                if (dobDate != null) {
                    dob.setTime(dobDate);
                    onDateSet(null, dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Rebuilt from scratch on each successful load, so a repeated load does not stack the same
        // entries twice.
        updatedFavourites = new JsonArray();

        JSONArray favouritesArray = profileObj.optJSONArray("favourites");
        if (favouritesArray != null) {
            for (int n = 0; n < favouritesArray.length(); n++) {
                JSONObject favouriteObj = favouritesArray.optJSONObject(n);
                if (favouriteObj != null) {
                    // A team-type entry becomes supportedTeam only while supportedTeam is null;
                    // every other entry is copied into updatedFavourites. For example, [team A,
                    // team B, player X] with no team set makes A the supported team and copies B
                    // and X. If a team was already chosen through the picker, all three are
                    // copied.
                    if (!favouriteObj.optString("type", "").equalsIgnoreCase("team") || supportedTeam != null) {
                        JsonObject obj2 = new JsonObject();
                        obj2.addProperty("name", favouriteObj.optString("name", ""));
                        obj2.addProperty("id", favouriteObj.optString("id", ""));
                        obj2.addProperty("type", favouriteObj.optString("type", ""));
                        updatedFavourites.add(obj2);
                    } else {
                        supportedTeam = new JsonObject();
                        supportedTeam.addProperty("name", favouriteObj.optString("name", ""));
                        supportedTeam.addProperty("id", favouriteObj.optString("id", ""));
                        supportedTeam.addProperty("type", "team");
                        supportsFld.getTxtFldField().setText(favouriteObj.optString("name", ""));
                    }
                }
            }
        }
    }

    /**
     * Requires responsecode 0, then shows the team name and loads the badge image named by
     * Utils.generateBadgeName at large size.
     */
    private void handleTeamData(JSONObject obj) {
        if (obj == null || obj.optInt("responsecode", -1) != 0) {
            return;
        }

        JSONObject dataObj = obj.optJSONObject("data");
        String teamName = dataObj.optString("teamname", "");
        teamnameFld.getTxtFldField().setText(teamName);

        // A badgeid that is empty or fails to parse leaves the current image in place; parse and
        // load errors are caught and logged.
        String badgeIdString = dataObj.optString("badgeid", "");
        if (!badgeIdString.isEmpty()) {
            try {
                Picasso.get().load(Utils.getResId(Utils.generateBadgeName(Integer.parseInt(badgeIdString), FiTConfig.Badge_Size.kLarge))).into(imageBadge);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves as a click handler and is also called after a successful update; it just goes back.
     */
    public void home(View view) {
        onBackPressed();
    }

    /**
     * Text fields get focus and the keyboard. The date field opens a picker seeded from dob, and
     * the supports field opens TeamSupportedActivity with the current team id when one is set. Any
     * other type does nothing.
     */
    @Override
    public void editBtnPressed(MgrDetailsTxtFld.ManagerDetails type) {
        if (type == MgrDetailsTxtFld.ManagerDetails.EFirstnameFld) {
            firstNameFld.getTxtFldField().requestFocus();
            imm.showSoftInput(firstNameFld.getTxtFldField(), InputMethodManager.SHOW_IMPLICIT);
        } else if (type == MgrDetailsTxtFld.ManagerDetails.ELastnameFld) {
            lastNameFld.getTxtFldField().requestFocus();
            imm.showSoftInput(lastNameFld.getTxtFldField(), InputMethodManager.SHOW_IMPLICIT);
        } else if (type == MgrDetailsTxtFld.ManagerDetails.EEmailFld) {
            emailAddressFld.getTxtFldField().requestFocus();
            imm.showSoftInput(emailAddressFld.getTxtFldField(), InputMethodManager.SHOW_IMPLICIT);
        } else if (type == MgrDetailsTxtFld.ManagerDetails.EOldPasswordFld) {
            oldPasswordFld.getTxtFldField().requestFocus();
            imm.showSoftInput(oldPasswordFld.getTxtFldField(), InputMethodManager.SHOW_IMPLICIT);
        } else if (type == MgrDetailsTxtFld.ManagerDetails.ENewPasswordFld) {
            newPasswordFld.getTxtFldField().requestFocus();
            imm.showSoftInput(newPasswordFld.getTxtFldField(), InputMethodManager.SHOW_IMPLICIT);
        } else if (type == MgrDetailsTxtFld.ManagerDetails.EDobFld) {
            DatePickerDialog dialog = new DatePickerDialog(mContext, this, dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DAY_OF_MONTH));
            // Capping at the current time stops a future date of birth from being picked.
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            dialog.show();
        } else if (type == MgrDetailsTxtFld.ManagerDetails.ESupportsFld) {
            Intent intent = new Intent(mContext, TeamSupportedActivity.class);
            if (supportedTeam != null) {
                intent.putExtra("favTeamId", supportedTeam.get("id").getAsString());
            }
            startActivityForResult(intent, SELECT_SUPPORTS);
        } else if (type == MgrDetailsTxtFld.ManagerDetails.ETeamNameFld) {
            teamnameFld.getTxtFldField().requestFocus();
            imm.showSoftInput(teamnameFld.getTxtFldField(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Also called from handleUserData with a null view. Calendar months are 0-based, so the
     * display adds 1: day 9, month 11, year 1990 shows "9/12/1990".
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        dob.set(Calendar.YEAR, year);
        dob.set(Calendar.MONTH, month);
        dob.set(Calendar.DATE, day);
        dobSet = true;
        String dateString = String.format(Locale.getDefault(), "%d/%d/%d", day, month + 1, year);
        dobFld.getTxtFldField().setText(dateString);
    }

    /**
     * Does nothing but alert when there is no data connection. Otherwise it builds the JSON body
     * from the fields, adding the password keys only when their fields are non-empty, so blank
     * password fields send no password keys.
     */
    public void update(View view) {
        if (Utils.dataConnection(this)) {
            JsonObject entityBody = new JsonObject();
            entityBody.addProperty("firstname", firstNameFld.getTxtFldField().getText().toString());
            entityBody.addProperty("lastname", lastNameFld.getTxtFldField().getText().toString());
            entityBody.addProperty("email", emailAddressFld.getTxtFldField().getText().toString());
            if (oldPasswordFld.getTxtFldField().getText().toString().length() > 0) {
                entityBody.addProperty("oldpassword", oldPasswordFld.getTxtFldField().getText().toString());
            }
            if (newPasswordFld.getTxtFldField().getText().toString().length() > 0) {
                entityBody.addProperty("newpassword", newPasswordFld.getTxtFldField().getText().toString());
            }

            // dob starts as the current time in onCreate. If no dob was loaded or picked, "dob"
            // is left out; otherwise it is sent in e.g. "2001-03-05" format.
            Date dobDate = dob.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String dobString = sdf.format(dobDate);
            if (dobSet) {
                entityBody.addProperty("dob", dobString);
            }

            // Favourites go out only after the profile has loaded, with the supported team last:
            // two stored favourites plus a team give an array of three with the team at index 2.
            if (updatedFavourites != null) {
                JsonArray favourites = new JsonArray();
                favourites.addAll(updatedFavourites);
                if (supportedTeam != null) {
                    favourites.add(supportedTeam);
                }
                entityBody.add("favourites", favourites);
            }

            JsonObject optionsObj = new JsonObject();
            // terms is always sent as true; the two contact flags come from the toggles' selected
            // state.
            optionsObj.addProperty("terms", true);
            optionsObj.addProperty("fitcontact", faEmailAlerts.isSelected());
            optionsObj.addProperty("facontact", checkdEmailAlerts.isSelected());
            entityBody.add("optins", optionsObj);

            LoadingView.showLoading(SettingsActivity.this, true);

            // The callback posts its work through runOnUiThread because the handlers touch views.
            // A failed request, or a body that does not parse, ends in handleUserDataSent(null)
            // and the generic failure alert.
            RequestMgr.INSTANCE.putRequest(this, FiTConfig.g_checkduser_url, entityBody, new Function3<Boolean, String, Object, Unit>() {
                @Override
                public Unit invoke(final Boolean success, String s, final Object object) {
                    ((SettingsActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject((String) object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    handleUserDataSent(obj);
                                }
                            } else {
                                handleUserDataSent(null);
                            }
                        }
                    });
                    // Returning null satisfies the Unit return type of Function3.
                    return null;
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * The second request is made only after kUPSuccess, and only once the returned token has been
     * stored under "checkdjwt". An unauthorized code shows the server message and signs out when
     * the alert is dismissed; any other code shows the message, or "?" when none is given.
     */
    private void handleUserDataSent(JSONObject object) {
        LoadingView.dismissLoading();

        if (object != null) {
            int responseCode = object.optInt("code", -1);
            if (responseCode == FiTConfig.kUPSuccess) {
                Utils.setStoredStringKey("checkdjwt", object.optString("token", ""), this);

                if (Utils.dataConnection(SettingsActivity.this)) {
                    RequestParams params = new RequestParams();
                    params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                    params.put("token", object.optString("token", ""));
                    // badgeid is sent only for a badge picked in this session, and teamname only
                    // when non-empty, so clearing the field sends no team name.
                    if (badgeId != -1) {
                        params.put("badgeid", String.format(Locale.ENGLISH, "%d", badgeId));
                    }
                    String teamname = teamnameFld.getTxtFldField().getText().toString();
                    if (teamname.length() > 0) {
                        params.put("teamname", teamname);
                    }

                    LoadingView.showLoading(this, true);

                    // The body is decoded with the platform default charset. A network failure or
                    // unparsable body reaches handleFiTUserDataSent as null.
                    RequestManager.post(FiTConfig.g_update_user_url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(new String(responseBody));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                handleFiTUserDataSent(obj);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            handleFiTUserDataSent(null);
                        }
                    });
                } else {
                    Utils.simpleAlert(SettingsActivity.this, getString(R.string.offlineerror));
                }
            } else if (responseCode == FiTConfig.kUPErrorUnauthorized) {
                Utils.simpleAlert(this, object.optString("message", "?"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signoutButtonPressed(null);
                    }
                });
            } else {
                Utils.simpleAlert(this, object.optString("message", "?"));
            }
        } else {
            Utils.simpleAlert(SettingsActivity.this, getString(R.string.vc_settings_txt_senduserdatafail));
        }
    }

    /**
     * On responsecode 0 it refreshes the active team data, resets the models and re-requests the
     * manager url with a max-age argument of 0, then leaves the screen. Any other code shows the
     * server description, or "?" when none is given.
     */
    private void handleFiTUserDataSent(JSONObject object) {
        LoadingView.dismissLoading();

        if (object != null) {
            if (object.optInt("responsecode", -1) == 0) {
                LoadManager.getInstance().refreshActiveTeamSpecificData();
                ModelReseter.reset();

                // The manager url format is filled with the session id and an empty second
                // argument.
                String urlMgr = String.format(Locale.getDefault(), FiTConfig.g_getmanager_url, SessionManager.getInstance().getDefaultSessionID(), "");
                LoadManager.getInstance().dataForURLString(urlMgr, true, 0);

                home(null);
            } else {
                Utils.simpleAlert(SettingsActivity.this, object.optString("description", "?"));
            }
        } else {
            Utils.simpleAlert(SettingsActivity.this, getString(R.string.vc_settings_txt_senduserdatafail));
        }
    }

    /**
     * The dialog is not cancelable and offers only OK, so OK is the only way to close it; pressing
     * OK with an empty password just closes it without a request.
     */
    public void deleteAccountButtonPressed(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.deleteAccount));
        builder.setMessage(getString(R.string.vc_settings_txt_deleteaccountconfirmation));
        builder.setCancelable(false);

        final EditText input = new EditText(this);
        // Combining the text class with the password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint(getString(R.string.password));
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!input.getText().toString().isEmpty()) {
                    deleteAccount(input.getText().toString());
                }
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Also reached from the alerts after an unauthorized response or a successful deletion.
     */
    public void signoutButtonPressed(View view) {
        Utils.logout(this);
    }

    /**
     * Sends a DELETE to the same user url that update PUTs to, with the password as the only field
     * in the body. Without a data connection it only shows the offline alert.
     */
    private void deleteAccount(String password) {
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(SettingsActivity.this, true);

            JsonObject entityBody = new JsonObject();
            entityBody.addProperty("password", password);

            RequestMgr.INSTANCE.deleteRequest(this, FiTConfig.g_checkduser_url, entityBody, new Function3<Boolean, String, Object, Unit>() {
                @Override
                public Unit invoke(final Boolean success, String s, final Object object) {
                    ((SettingsActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject((String) object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    handleDeleteAccount(obj);
                                }
                            } else {
                                handleDeleteAccount(null);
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

    /**
     * Both success and unauthorized end in sign-out once the alert is dismissed; other codes show
     * the message. A null object, from failure or a parse error, shows the delete-failure alert.
     */
    private void handleDeleteAccount(JSONObject object) {
        LoadingView.dismissLoading();

        if (object != null) {
            int responseCode = object.optInt("code", -1);
            if (responseCode == FiTConfig.kUPSuccess) {
                Utils.simpleAlert(this, object.optString("message", "?"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signoutButtonPressed(null);
                    }
                });
            } else if (responseCode == FiTConfig.kUPErrorUnauthorized) {
                Utils.simpleAlert(this, object.optString("message", "?"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signoutButtonPressed(null);
                    }
                });
            } else {
                Utils.simpleAlert(this, object.optString("message", "?"));
            }
        } else {
            Utils.simpleAlert(this, getString(R.string.vc_settings_txt_deleteuserfail));
        }
    }

    /**
     * The chosen badge comes back through onActivityResult under SELECT_BADGE.
     */
    public void editTeamBadge(View view) {
        Intent intent = new Intent(this, BadgeActivity.class);
        startActivityForResult(intent, SELECT_BADGE);
    }

    /**
     * Only flips the selected state; update reads isSelected to build optins, so nothing is sent
     * until update runs.
     */
    public void selectFaEmails(View view) {
        view.setSelected(!view.isSelected());
    }

    public void selectCheckdEmails(View view) {
        view.setSelected(!view.isSelected());
    }
}

/*
 * Shows a four-page, auto-advancing intro pager with dot indicators and buttons for existing-user,
 * new-user and Facebook sign-in. Facebook sign-in runs in stages. onFacebookSignin shows a loading
 * dialog and starts the FBController login. The outcome arrives as a local "facebooklogin"
 * broadcast to mFacebookReceiver, which stores the Facebook user id and calls signInWithFBUserId.
 * That method posts the current access token to the social-login URL, and
 * handleCheckdSignInComplete branches on the returned code. A Timer started in onResume, and
 * cancelled in onPause or on any touch, advances the pager every two seconds.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.facebook.FBController;
import com.bridatro.fitepl1213.manager.AccountLinkManager;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.RequestMgr;
import com.bridatro.fitepl1213.views.LoadingView;
import com.google.gson.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.json.JSONException;
import org.json.JSONObject;

public class LandingPageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private Dialog mLoadingDialog;
    /**
     * Request code passed to requestPermissions in onCreate and matched in
     * onRequestPermissionsResult.
     */
    private final int kLocationRequest = 9999;

   @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwards every result to the Facebook callback manager so the login started in
        // onFacebookSignin can finish, then dismisses the loading dialog whichever request it was.
        FBController.getInstance().getCallbackManager().onActivityResult(requestCode,resultCode,intent);

       if (mLoadingDialog!=null) {
           mLoadingDialog.dismiss();
       }

       super.onActivityResult(requestCode,resultCode,intent);
    }

    /**
     * Builds a new LandingObjectFragment for each position and passes the index as its argument;
     * the fragment turns that index back into a LandingPages value.
     */
    public class LandingPagerAdapter extends FragmentStatePagerAdapter {
        public LandingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new LandingObjectFragment();
               Bundle args = new Bundle();
               // Our object is just an integer :-P
               args.putInt(LandingObjectFragment.ARG_OBJECT, i);
               fragment.setArguments(args);
               return fragment;
        }

        @Override
        public int getCount() {
              // eMaxLandingPages is a sentinel after the real pages, so its ordinal, 4, is the
              // page count. Adding a page means adding an enum entry before it and a case in
              // onCreateView.
              return LandingPages.eMaxLandingPages.ordinal();
        }

        @Override
        public CharSequence getPageTitle(int position) {
             return "OBJECT " + (position);
        }
    }

    public static class LandingObjectFragment extends Fragment {
          public static final String ARG_OBJECT = "object";

          @Override
          public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

              View rootView = null;
              Bundle args = getArguments();

              // Ordinal lookup: position 2 gives ePage3 and inflates l_landing_3. The adapter only
              // asks for positions 0 to 3, so the sentinel, which has no case and would leave
              // rootView null, is never reached.
              LandingPages page = LandingPages.values()[args.getInt(ARG_OBJECT)];

              switch(page) {
                  case ePage1:
                      rootView = inflater.inflate(R.layout.l_landing_1,
                          container, false);
                      break;
                  case ePage2:
                      rootView = inflater.inflate(R.layout.l_landing_2,
                          container, false);
                      break;
                case ePage3:
                      rootView = inflater.inflate(R.layout.l_landing_3,
                          container, false);
                      break;
                case ePage4:
                      rootView = inflater.inflate(R.layout.l_landing_4,
                          container, false);
                      break;
              }
              return rootView;
          }
      }

    /**
     * Declaration order is the pager order; the adapter, the fragment, onPageSelected and the
     * timer all rely on these ordinals.
     */
    private enum LandingPages {
        ePage1,
        ePage2,
        ePage3,
        ePage4,
        eMaxLandingPages
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case kLocationRequest:
                // Requires both the callback result and a fresh checkSelfPermission to report
                // granted before FiTLocationManager.getInstance is called; its return value is
                // discarded.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                    FiTLocationManager.getInstance();
                }
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver mFacebookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Dismisses the dialog shown by onFacebookSignin before looking at the result, so it
            // closes on success and on failure.
            if (mLoadingDialog != null){
                mLoadingDialog.dismiss();
            }

            if (intent.getAction().equals("facebooklogin")) {
                JSONObject data = null;
                // A missing responseCode defaults to 400, so it is treated as a failure and shows
                // responseMsg.
                int responseCode = intent.getIntExtra("responseCode",400);
                String response = intent.getStringExtra("responseMsg");

                try {
                    data = new JSONObject(intent.getStringExtra("data"));
                } catch (JSONException | NullPointerException e) { // a failed Graph request sends no data
                    e.printStackTrace();
                }

                if (responseCode != 200){
                    Utils.simpleAlert(mContext, response);
                } else {
                    String userid = null;

                    try {
                        // Takes the Graph user's "id"; on a JSONException userid stays null and is
                        // still stored.
                        userid = data.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Utils.storeFbUserId(userid, mContext);
                    // A null password makes the first attempt send no password field; the
                    // duplicate-email dialog retries with one.
                    signInWithFBUserId(null);
                }
            }
        }
    };

    private ViewPager mViewPager;
    private Context mContext;

    private ImageView mDot1;
    private ImageView mDot2;
    private ImageView mDot3;
    private ImageView mDot4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_landingpage);

        mContext = this;


        mDot1 = (ImageView)findViewById(R.id.pagerDot1);
        // The pager opens at position 0, so the first dot starts selected.
        mDot1.setSelected(true);
        mDot2 = (ImageView)findViewById(R.id.pagerDot2);
        mDot3 = (ImageView)findViewById(R.id.pagerDot3);
        mDot4 = (ImageView)findViewById(R.id.pagerDot4);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new LandingPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(this);
        // Any touch on the pager stops auto-advance until the next onResume; returning false still
        // lets the pager handle the swipe.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                killTimer();
                return false;
            }
        });

        // Without location permission, an explanation dialog is shown first when the system asks
        // for a rationale, and its OK button makes the request; otherwise the request is made
        // directly. Either way the answer comes back in onRequestPermissionsResult.
        if (!Utils.checkLocationPermission(mContext)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.location));
                builder.setMessage(mContext.getString(R.string.locationexp));

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Prompt the user once explanation has been shown
                        ActivityCompat.requestPermissions((Activity)mContext,
                            new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, kLocationRequest);
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                 ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        kLocationRequest);
            }
        }
    }

    @Override
    protected void onResume() {
        // The receiver and the timer exist only between onResume and onPause, so a login broadcast
        // sent while paused is not handled here.
        super.onResume();
        //register receiver
        LocalBroadcastManager.getInstance(this).registerReceiver((mFacebookReceiver),
            new IntentFilter("facebooklogin"));

        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFacebookReceiver);

        // Stops auto-advance so the timer task does not change pages while the activity is not
        // visible.
        killTimer();
    }

    public void onExistingUser(View view) {
        Intent signInIntent = new Intent(this, SignInActivity.class);
        startActivity(signInIntent);
    }

    public void onNewUser(View view) {
        Intent signInIntent = new Intent(this, NewUserActivity.class);
        startActivity(signInIntent);
    }

    public void onFacebookSignin(View view) {
        if (Utils.dataConnection(this)){
            // Kept in mMLoadingDialog so onActivityResult or the Facebook receiver, whichever runs
            // first, can dismiss it.
            mLoadingDialog = Utils.ShowLoadingDialog(this);

            FBController.getInstance().facebookLogin(this);
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * Sends the current Facebook access token with brand, source, platform and provider to the
     * social-login endpoint; password is added only on a retry from the duplicate-email dialog.
     * The RequestMgr callback moves to the UI thread and passes the parsed reply to
     * handleCheckdSignInComplete, or null when the request failed.
     */
    private void signInWithFBUserId(String password) {
        if (Utils.dataConnection(this)){
            JsonObject fDomain = new JsonObject();

            fDomain.addProperty("token", AccessToken.getCurrentAccessToken().getToken());
            fDomain.addProperty("brand", FiTConfig.g_brand);
            fDomain.addProperty("source", FiTConfig.g_source);
            fDomain.addProperty("platform", FiTConfig.kPlatform);
            fDomain.addProperty("provider", "facebook");
            if (password != null) {
                fDomain.addProperty("password", password);
            }

            LoadingView.showLoading(this, true);

            RequestMgr.INSTANCE.postRequest(this, FiTConfig.g_checkdsociallogin_url, fDomain, new Function3<Boolean, String, Object, Unit>() {
                @Override
                public Unit invoke(final Boolean success, String caller, final Object object) {

                    // all UI elements must be done in UI thread
                    ((LandingPageActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject((String)object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Because of the finally block, the handler runs even when
                                    // parsing fails; jsonObject is then null and the generic
                                    // sign-in-failed alert is shown.
                                    handleCheckdSignInComplete(jsonObject);
                                }
                            } else {
                                handleCheckdSignInComplete(null);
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
     * Branches on "code", which defaults to -1 when absent and so falls through to the
     * server-message alert. Success stores the token as "checkdjwt" and links accounts. A
     * duplicate email stores the address and asks for a password. Missing data stores the token
     * and opens NewUserActivity with the profile. A null reply shows the sign-in-failed alert.
     */
    private void handleCheckdSignInComplete(JSONObject json) {

        // Dismisses the overlay shown by signInWithFBUserId in every branch, including the
        // null-reply one.
        LoadingView.dismissLoading();

        if (json != null) {
            int returnCode = json.optInt("code", -1);

            if (returnCode == FiTConfig.kUPSuccess) {
                //With this code the user has been fully signed up and is ready to go.
                String jwt = json.optString("token", "");
                Utils.setStoredStringKey("checkdjwt", jwt, this);

                //Link the accounts
                AccountLinkManager.INSTANCE.linkAccountsOnActivity(this, false);
            } else if (returnCode == FiTConfig.kUPErrorDuplicateEmail) {
                // sendCheckdPasswordReminder later reads this address from the "emailaddress" key.
                Utils.setStoredStringKey("emailaddress", json.optString("email", ""), this);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.obj_accountlinkmanager_linkaccountstitle));
                builder.setMessage(getString(R.string.obj_accountlinkmanager_linkaccountsmsg));
                // Not cancelable, so the dialog closes only through the reminder or OK button.
                builder.setCancelable(false);

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setHint(getString(R.string.password));
                builder.setView(input);

                builder.setNegativeButton(getString(R.string.reminderTitle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendCheckdPasswordReminder();
                    }
                });

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String pw = input.getText().toString();

                        // An empty password closes the dialog without sending a request.
                        if (!pw.isEmpty()) {
                            signInWithFBUserId(input.getText().toString());
                        }
                    }
                });

                builder.create();
                builder.show();
            } else if (returnCode == FiTConfig.kUPErrorMissingData) {
                String jwt = json.optString("token", "");//kUPErrorMissingData
                Utils.setStoredStringKey("checkdjwt", jwt, this);

                Intent intent = new Intent(this, NewUserActivity.class);
                try {
                    // getJSONObject throws when "profile" is missing or is not an object, and the
                    // catch then sends an empty JSON object instead, so NewUserActivity always
                    // receives the "existinguserdetails" extra.
                    JSONObject profile = json.getJSONObject("profile");
                    if (profile == null) {
                        profile = new JSONObject();
                    }

                    intent.putExtra("existinguserdetails", profile.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    intent.putExtra("existinguserdetails", new JSONObject().toString());
                }
                startActivity(intent);
            } else {
                // Any other code shows the server's "message", or "?" when the reply has none.
                Utils.simpleAlert(this, json.optString("message", "?"));
            }
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.vc_landing_txt_signinfailed));
        }
    }

    /**
     * Posts the email saved by the duplicate-email branch, with brand and source, to the
     * password-reminder URL. The reply is handled like a sign-in: on the UI thread, parsed JSON or
     * null.
     */
    private void sendCheckdPasswordReminder() {
        JsonObject requestDic = new JsonObject();
        requestDic.addProperty("email", Utils.getStoredStringKey(this,"emailaddress"));
        requestDic.addProperty("brand", FiTConfig.g_brand);
        requestDic.addProperty("source", FiTConfig.g_source);

        if (Utils.dataConnection(this)) {

            LoadingView.showLoading(this, true);

            RequestMgr.INSTANCE.postRequest(this, FiTConfig.g_checkdpassword_url, requestDic, new Function3<Boolean, String, Object, Unit>() {
                @Override
                public Unit invoke(final Boolean success, String caller, final Object object) {

                    // all UI elements must be done in UI thread
                    ((LandingPageActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject((String)object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    handleReminderRequest(jsonObject);
                                }
                            } else {
                                handleReminderRequest(null);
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
     * A null reply only removes the loading overlay and shows no alert.
     */
    private void handleReminderRequest(JSONObject json) {
        LoadingView.dismissLoading();
        if (json != null) {
            Utils.simpleAlert(this, json.optString("message", "?"));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
            // The position maps to a page by ordinal, so exactly one of the four dots is selected.
            LandingPages mPage = LandingPages.values()[position];

            mDot1.setSelected(mPage == LandingPages.ePage1);
            mDot2.setSelected(mPage == LandingPages.ePage2);
            mDot3.setSelected(mPage == LandingPages.ePage3);
            mDot4.setSelected(mPage == LandingPages.ePage4);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private Timer timer;

    /**
     * Cancels any running timer first, so repeated onResume calls never leave two timers advancing
     * the pager.
     */
    private void startTimer() {
        killTimer();

        timer = new Timer();
        TimerTask timerTask = new TimerTask()
          {
            @Override
            public void run()
            {
              runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                    // Wraps around: from index 3, (3 + 1) % 4 = 0. Smooth scrolling is off only
                    // for that jump back to the first page.
                    int nextPage = (mViewPager.getCurrentItem() + 1) % LandingPages.eMaxLandingPages.ordinal();

                    mViewPager.setCurrentItem(nextPage, nextPage != 0);
                }
              });
            }
          };

        // The first advance comes after 2000 ms and then every 2000 ms. The TimerTask runs on the
        // Timer's own thread, which is why the page change is posted to the UI thread.
        timer.scheduleAtFixedRate(timerTask, 2000, 2000);
    }

    /**
     * Accepts a null timer, so onPause, the touch listener and startTimer can call it in any
     * state. The field is cleared because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private void killTimer() {
        if (timer!=null) {
            timer.cancel();
        }

        timer = null;
    }
}

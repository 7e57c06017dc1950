/*
 * Shows a list of trophies passed in through intent extras and reports Facebook login outcomes.
 * onActivityResult hands every result to FBController's callback manager before the default
 * handling. While the screen is resumed, a "facebooklogin" local broadcast produces either a
 * success alert or the message it carries.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.TrophyListAdapter;
import com.bridatro.fitepl1213.facebook.FBController;
import com.bridatro.fitepl1213.model.ManagerData;

import java.util.ArrayList;

public class TrophyListActivity extends ListActivity {
    private Context mContext;

    /**
     * Read from the "isCurrentManager" extra and false when that extra is absent.
     */
    public boolean isCurrentUser = false;
    private ArrayList<ManagerData.Trophie> mTrophies;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        FBController.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_trophylist);

        mContext = this;

        Intent intent = getIntent();
        if(intent.hasExtra("trophies")){
            // mTrophies stays null when no "trophies" extra is given, and it is passed to the
            // adapter as it is.
            mTrophies = intent.getParcelableArrayListExtra("trophies");
        }

        if(intent.hasExtra("isCurrentManager")){
            isCurrentUser = intent.getBooleanExtra("isCurrentManager", false);
        }

        setListAdapter(new TrophyListAdapter(this, mTrophies));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered only while resumed, so login results broadcast while the screen is paused are
        // not shown here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFacebookReceiver,
                new IntentFilter("facebooklogin"));
    }

    @Override
    public void onPause () {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFacebookReceiver);
    }

    private BroadcastReceiver mFacebookReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("facebooklogin")) {

                // A missing responseCode defaults to 400, so only an explicit 200 counts as
                // success; any other code shows the "responseMsg" text, which may be null.
                int responseCode = intent.getIntExtra("responseCode", 400);
                String msg = intent.getStringExtra("responseMsg");

                if(responseCode == 200){
                    Utils.simpleAlert(mContext, mContext.getString(R.string.loginsuccessfultrophysharingisnowavailable));
                }
                else{
                    Utils.simpleAlert(mContext, msg);
                }
            }
        }
    };
}

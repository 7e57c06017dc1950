/*
 * Shows a competition's standings list and its promotional image. onCreate reads the competition
 * id from the launching intent, asks BannerManager for a banner, then calls getActivityData.
 * getActivityData builds the request URL and parses a cached response at once if one is returned.
 * Otherwise the local broadcast receiver parses the response whose url extra matches that URL; the
 * receiver is registered only between onResume and onPause. Both paths go through dataLoaded,
 * which sets the list adapter and stores the "details" JSON on the competition image as its tag,
 * where compBannerPressed later reads it.
 */
package com.bridatro.fitepl1213.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.WorldChampionshipCurrentAdapter;
import com.bridatro.fitepl1213.bannermanager.BannerManager;
import com.bridatro.fitepl1213.bannermanager.BannerManagerConstants;
import com.bridatro.fitepl1213.bannermanager.BannerModel;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.model.WorldChampionshipModel;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldChampionshipActivity extends ListActivity implements BannerManager.BannerManagerDelegate  {
    private static final String TAG = WorldChampionshipActivity.class.getCanonicalName();
    private Context mContext;
    /**
     * requestUrl is set by getActivityData and compared with each broadcast's url extra, so only
     * responses for this screen's request are parsed.
     */
    private String requestUrl = "", compId = "";
    //Banner manager
    private int bannerId;
    private LinearLayout bannerLayout;
    private ImageView compBanner;


    /**
     * The loading view is dismissed for every broadcast on this action, including ones for other
     * URLs. Only a matching URL with non-null data is parsed, and JSON errors are only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LoadingView.dismissLoading();
            if (intent.getStringExtra("url").equals(requestUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null){
                    try {
                        dataLoaded(data);
                    }catch (JSONException e){
                        Log.v(TAG,"Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_world_championship);

        mContext = this;

        compId =  getIntent().getStringExtra("compid");

        //New banner proxy
        bannerLayout = (LinearLayout) this.findViewById(R.id.bannerManagerView);
        //Request a banner for this view
        BannerModel banner = new BannerModel(null,null,"Standings", BannerManagerConstants.BannerSizes.EBanner53);
        // The returned id is kept so bannerLoaded can ignore other screens' banners and onDestroy
        // can release this one.
        bannerId = BannerManager.getInstance().requestBannerWithDetails(banner, this,mContext);
        //Competition banner
        compBanner = (ImageView) findViewById(R.id.compBanner);
        // false allows a cached copy to be used instead of forcing a new load.
        getActivityData(false);

    }

    //region broadcast receiver & callbacks
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so responses that arrive while the screen is
        // paused are not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    //remove banner
    @Override
    public void onDestroy(){
        super.onDestroy();
        BannerManager.getInstance().removeBanner(bannerId);
    }
    @Override
    public void bannerLoaded(int bannerId, View view) {
        // Callbacks for other banner ids or with a null view are ignored. Old children are removed
        // first so the layout holds at most one banner.
        if (bannerId == this.bannerId && view != null) {
            // Add it to our banner view
            if (this.bannerLayout.getChildCount() > 0) {
                this.bannerLayout.removeAllViews();
            }
            this.bannerLayout.addView(view);
            this.bannerLayout.invalidate();
        }
    }

    /**
     * Banner errors are ignored, and the banner layout keeps whatever it already shows.
     */
    @Override
    public void bannerError(int bannerId) {

    }

    //endregion

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The item comes from the adapter that dataLoaded installed, in server order.
        WorldChampionshipModel model = (WorldChampionshipModel) l.getAdapter().getItem(position);

        if (model != null){
            Intent intentTeam = new Intent(this, ITeamSummaryPlayersTransfersActivity.class);
            intentTeam.putExtra("hideHome",true);
            intentTeam.putExtra("teamid", model.getUserteamid());
            startActivity(intentTeam);
        }
    }


    private void getActivityData(boolean forceRefresh){
        LoadingView.showLoading(this,true);
        // The same formatted string serves as the cache key and as the value matched against
        // broadcast url extras. It combines the default session id with compId.
        this.requestUrl = String.format(FiTConfig.g_getstandings_url, SessionManager.getInstance().getDefaultSessionID(),this.compId);
        // The last argument is 10 * 60 * 1000 = 600,000, ten minutes in milliseconds. A null
        // result means no cached copy, so the loading view stays up until the receiver runs.
        String cachedData = LoadManager.getInstance().dataForURLString(this.requestUrl, forceRefresh, 10 * 60 * 1000);
        if (cachedData != null) {
            //The data is cached, we can parse the data immediately
            LoadingView.dismissLoading();
            try {
                dataLoaded(cachedData);
            }catch (JSONException e){
                Log.v(TAG,"JSON error when parsing server response for WorldChampionship: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    private void dataLoaded(String data) throws JSONException{
        //Parse the response
        JSONObject jsonResponse  = new JSONObject(data);
        // A responsecode of 0 takes the success path. Any other code shows the server's
        // description in an alert and leaves the list unchanged.
        if (Integer.parseInt(jsonResponse.getString("responsecode")) == 0) {
            //First we set the standings list
            JSONObject jsonData  = jsonResponse.getJSONObject("data");
            // Each element of data.current becomes one model in array order. An empty array yields
            // an empty list.
            JSONArray items  = jsonData.getJSONArray("current");

            ArrayList<WorldChampionshipModel> wcArrayList =  new ArrayList<WorldChampionshipModel>();

            for (int i = 0; i < items.length(); i++){
                wcArrayList.add(new WorldChampionshipModel(items.getJSONObject(i)));
            }

            WorldChampionshipCurrentAdapter wcAdapter = new WorldChampionshipCurrentAdapter(this, wcArrayList);
            // Each successful load replaces the adapter rather than updating the old one.
            WorldChampionshipActivity.this.setListAdapter(wcAdapter);
            //Competition banner
            JSONObject comp = jsonData.getJSONObject("details");
            // The whole details object is kept on the view so compBannerPressed can read fullimage
            // without another request.
            this.compBanner.setTag(comp);
            // A missing or empty bannerimage leaves the image view as it was.
            String banner = comp.optString("bannerimage","");
            if ( !banner.isEmpty()){
                Picasso.get().load(banner).into(this.compBanner);
            }

        } else {
            Utils.simpleAlert(mContext, jsonResponse.getString("description"));
        }
    }

    /**
     * This is a click handler for the competition image. Before any data has loaded the tag is
     * null and nothing happens, and an empty or missing fullimage is also ignored.
     */
    public void compBannerPressed(View view){
        JSONObject details = (JSONObject) view.getTag();
        if (details != null){
            String url = details.optString("fullimage","");
            if ( !url.isEmpty()){
                Utils.openChromeTab(this,url);
            }
        }
    }
}

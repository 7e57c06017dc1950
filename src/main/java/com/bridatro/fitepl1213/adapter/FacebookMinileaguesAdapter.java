/*
 * Binds mini-league JSON objects into rows that show the league name, a friend count, one picture
 * per friend id, and View and Join buttons. getView fills each row from the item's "name",
 * "fbusers" array and "minileagueid". View sets static FiTState fields and opens
 * MiniLeagueActivity. Join goes through joinMlPressed, which posts a join request and, on an "ok"
 * reply, finishes the hosting activity and opens the share screen.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.FiTHomeScreen;
import com.bridatro.fitepl1213.activity.MiniLeagueActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.Share_ML_Activity;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMinileaguesAdapter extends ArrayAdapter<JSONObject> {
    /**
     * Format for a friend's profile picture URL; its single %s takes an id from the "fbusers"
     * array.
     */
    static final String imageUrlBase = "http://graph.facebook.com/%s/picture?type=large";

    LayoutInflater inflater;
    /**
     * Kept as the Activity passed in, so joinMlPressed can cast it back to Activity and finish it
     * after a successful join.
     */
    Context context;

    private static final String TAG = FacebookMinileaguesAdapter.class.getName();

    public FacebookMinileaguesAdapter(Activity context, List<JSONObject> items) {
        super(context, R.layout.item_of_facebook_friends_minileagues, items);
        this.context = context;
        inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row caches its child views in a ViewHolder stored as the row's tag, and a recycled
        // row reads that tag back.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_of_facebook_friends_minileagues, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameV = (TextView) convertView.findViewById(R.id.ml_name);
            viewHolder.numOfFriendsV = (TextView) convertView.findViewById(R.id.num_of_friends);
            viewHolder.btnView = (Button) convertView.findViewById(R.id.view_ml);
            viewHolder.btnJoin = (Button) convertView.findViewById(R.id.join_ml);
            viewHolder.fbImagesContainer = (LinearLayout) convertView.findViewById(R.id.fb_images_container);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the picture views added for its earlier item; without
            // clearing them, the new item's pictures would be appended after them.
            viewHolder.fbImagesContainer.removeAllViews();
        }

        final JSONObject obj = getItem(position);
        if (null == obj) {
            return convertView;
        }
        try {
            viewHolder.nameV.setText(obj.optString("name", ""));
            // The suffix is added only for more than one friend: with 3 ids in "fbusers" the
            // format gets 3 and the plural string, and with 1 id the suffix is empty.
            String plural = obj.getJSONArray("fbusers").length()>1 ? context.getString(R.string.plural) : "";
            viewHolder.numOfFriendsV.setText(String.format(Locale.getDefault(), context.getString(R.string.friendsFormat),obj.getJSONArray("fbusers").length(), plural));
            // The id arrives as a string and is parsed once here, so the click listener can
            // capture it as an int.
            final int mlId = Integer.parseInt(obj.getString("minileagueid"));
            viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The opened screen reads these static flags and the league id through
                    // FiTState, so they must be set before startActivity.
                    FiTState.IS_CREATING_MINILEAGUE = false;
                    FiTState.JUST_GO_BACK = true;
                    Intent miniLeagueActivity = new Intent(context, MiniLeagueActivity.class);
                    FiTState.ID_MINILEAGUE = mlId;
                    miniLeagueActivity.putExtra("isCurrentMiniLeague", false);
                    context.startActivity(miniLeagueActivity);
                }
            });

            // The flag is read on each bind, so a change shows on a row only when that row is next
            // bound.
            boolean showJoinBtn = FiTState.IS_JOIN_TO_MINILEAGUE;
            viewHolder.btnJoin.setVisibility(showJoinBtn ? View.VISIBLE : View.GONE);
            viewHolder.btnJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinMlPressed(obj);
                }
            });

            // One ImageView per friend id is inflated and added to the container, then filled
            // asynchronously by Picasso at 180 by 180 pixels.
            for (int i = 0; i < obj.getJSONArray("fbusers").length(); ++i) {
                String userId = obj.getJSONArray("fbusers").getString(i);
                String imageUrl = String.format(imageUrlBase, userId);

                ImageView imageView = (ImageView) inflater.inflate(R.layout.l_simple_imageview, null);
                viewHolder.fbImagesContainer.addView(imageView);
                Picasso.get().load(imageUrl)
                        .resize(180, 180)
                        .into(imageView);
            }
        }catch (JSONException e){
            // A missing "fbusers" array or "minileagueid" key stops binding at the failing step;
            // the row keeps what was set before that step and is still returned.
            e.printStackTrace();
            Log.v(TAG, e.getLocalizedMessage());
        }

        return convertView;
    }

    /**
     * Sends the join request for one league. Without a data connection, only an offline alert is
     * shown. Otherwise the loading view stays up until one of the response callbacks dismisses it.
     */
    private void joinMlPressed(JSONObject obj) {
        if (Utils.dataConnection(context)) {
            LoadingView.showLoading(context, true);
            final JSONObject ml = obj;
            try {
                RequestParams params = new RequestParams();
                params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                params.put("minileagueid", ml.getString("minileagueid"));
                // The country code is sent only when the location manager has a last known
                // address; otherwise the parameter is left out.
                Address lastAddress = FiTLocationManager.getInstance().getLastAddress();
                if (lastAddress != null) {
                    params.put("country", lastAddress.getCountryCode());
                }
                RequestManager.post(FiTConfig.g_addminileaguejoin_url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        LoadingView.dismissLoading();
                        try {
                            JSONObject response = new JSONObject(new String(responseBody));
                            // The reply must be a JSON object whose "response" equals "ok",
                            // ignoring case; any other value shows the server's "description" text
                            // instead.
                            if (response.getString("response").equalsIgnoreCase("ok")){
                                ((Activity)context).finish();
                                // On the first mini-league run, the home screen is started once
                                // and the flag is cleared, so later joins skip it.
                                if (FiTState.IS_MINI_LEAGUE_FIRST_RUN){
                                    Intent i = new Intent(context, FiTHomeScreen.class);
                                    context.startActivity(i);
                                    FiTState.IS_MINI_LEAGUE_FIRST_RUN = false;
                                }
                                String mlName = ml.getString("name");
                                String mlPin = ml.getString("minileagueid");
                                // The league id is passed to the share screen as its pin.
                                Intent intent = new Intent(context, Share_ML_Activity.class)
                                        .putExtra("mlname", mlName)
                                        .putExtra("mlpin", mlPin);
                                context.startActivity(intent);
                            }
                            else{
                                Utils.simpleAlert(context, response.getString("description"));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks the expected keys, ends in a
                            // generic parse-error alert.
                            Utils.simpleAlert(context, context.getString(R.string.couldntparseserverresponse));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A network or HTTP failure dismisses the loading view and shows a generic
                        // join-failure alert.
                        LoadingView.dismissLoading();
                        Utils.simpleAlert(context, context.getString(R.string.joinMiniLeagueFail));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.simpleAlert(context, e.getLocalizedMessage());
            }
        } else {
            Utils.simpleAlert(context, context.getString(R.string.offlineerror));
        }
    }

    static class ViewHolder{
        TextView nameV;
        TextView numOfFriendsV;
        Button btnView;
        Button btnJoin;
        LinearLayout fbImagesContainer;
    }

}

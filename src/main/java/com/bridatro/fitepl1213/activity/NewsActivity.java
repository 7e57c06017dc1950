/*
 * Shows one news, forum or topic item and lets its owner edit it. The screen starts from
 * FiTState.newsItem, builds a request URL from the session id, item type and article id, and asks
 * LoadManager for the data. A non-null return is parsed at once; otherwise the receiver registered
 * in onResume waits for a "loadmanagerloadeddata" broadcast whose url matches requestUrl. Both
 * paths run dataLoaded, which replaces data with the parsed item and fills the views in
 * initScreen. Editing goes through NewForumTopicActivity for a result, then updateTopic posts the
 * change and reloads with a forced refresh.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.NewsItem;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity
    {

    private static final String TAG = NewsActivity.class.getName();
    private Context mContext;

    /**
     * Before the first load only this item's type and articleId are read, to build the URL; each
     * successful load replaces it with the freshly parsed item.
     */
    private NewsItem data;
    /**
     * Kept so the broadcast receiver can ignore responses for other URLs; it stays empty until
     * getActivityData first runs.
     */
    private String requestUrl = "";
        /**
         * Taken from the "deletepermissions" extra (false when the key is absent) and only
         * forwarded to CommentsActivity.
         */
        private boolean canDelete;
        /**
         * Request code that onActivityResult matches to recognise results from the topic editor.
         */
        private int EDIT_TOPIC = 300;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.l_news);
        mContext = this;
        // Get data to display
        data = FiTState.newsItem;

            // The opener must have set FiTState.newsItem above, because getActivityData
            // dereferences data on every resume.
            Bundle b = getIntent().getExtras();

            if (b!=null){

                canDelete = b.getBoolean("deletepermissions");

                    // An optional "title" extra overrides the navigation bar text; without it the
                    // layout's own text stays.
                    if(b.containsKey("title")){
                        TextView title = findViewById(R.id.navtitle_news);
                        title.setText(b.getString("title"));
                    }


            }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
            new IntentFilter("loadmanagerloadeddata"));

        // The receiver is registered before the load starts so a later broadcast for requestUrl is
        // caught. The load runs on every resume without forcing a refresh, so returning from
        // comments or the editor re-reads the item.
        getActivityData(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }


    /**
     * forceRefresh is passed through to LoadManager; the edit flow sets it true so a stale copy is
     * not shown after a change.
     */
    private void getActivityData(boolean forceRefresh) {

        // Data URL
        requestUrl = String.format(FiTConfig.URL_GET_NEWSITEM, SessionManager.getInstance().getDefaultSessionID(), data.type, data.articleId);

        // The loading view is dismissed below only when data comes back at once; otherwise the
        // broadcast receiver dismisses it.
        LoadingView.showLoading(this, false);

        String result = LoadManager.getInstance().dataForURLString(requestUrl, forceRefresh, 300000);


        // Only if we get a result sync send it to be parsed
        if (result != null) {

            LoadingView.dismissLoading();

            try {
                dataLoaded(result);
            } catch (JSONException e) {
                Log.v(TAG,"JSON error when parsing server response for Newsfeed article: "+e.getLocalizedMessage());
                e.printStackTrace();
                Utils.simpleAlert(mContext, mContext.getString(R.string.invalidserverresponse));
            } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                Log.v(TAG,"FiTWrongServerResponse : "+fiTWrongServerResponce.getLocalizedMessage());
                fiTWrongServerResponce.printStackTrace();
                Utils.simpleAlert(mContext, mContext.getString(R.string.invalidserverresponse));
            }

        }

        }

    /**
     * Parsing can fail with JSONException or with FiTWrongServerResponce from the NewsItem
     * constructor; both callers turn either failure into the same invalid-response alert.
     */
    private void dataLoaded(String jsonString) throws JSONException, FiTWrongServerResponce {

        JSONObject serverResponse = new JSONObject(jsonString);

        // From here on, the comment buttons, the edit screen and updateTopic all use this parsed
        // item rather than the one from FiTState.
        data = new NewsItem(serverResponse);

        initScreen();

    }

    private void initScreen() {

        ImageView photo = findViewById(R.id.img_news_photo);
        TextView title = findViewById(R.id.text_news_title);
        TextView date = findViewById(R.id.text_news_date);
        TextView source = findViewById(R.id.text_news_source);
        TextView body = findViewById(R.id.text_news_body);
        TextView copywright = findViewById(R.id.text_news_copyright);

        getWindowManager().getDefaultDisplay().getWidth();

        // Forum items hide both source and photo, while topic items hide only the source; other
        // types keep both. In either of these cases the edit button appears only when the item's
        // userId equals the current user id parsed as an int.
        if (data.type == NewsItem.NewsItemType.FORUM_ITEM){
            source.setVisibility(View.GONE);
            photo.setVisibility(View.GONE);
            if (data.userId == Integer.parseInt(Utils.getCurrentUserId(this))){
                findViewById(R.id.btn_edit_topic).setVisibility(View.VISIBLE);
            }
        }
        else if (data.type.equals(NewsItem.NewsItemType.ML_TOPIC_ITEM)){
            source.setVisibility(View.GONE);
            if (data.userId == Integer.parseInt(Utils.getCurrentUserId(this))){
                findViewById(R.id.btn_edit_topic).setVisibility(View.VISIBLE);
            }
        }

        // An empty link hides the website row and its divider.
        if (data.link.equals("")){
            findViewById(R.id.layout_website).setVisibility(View.GONE);
            findViewById(R.id.link_divider).setVisibility(View.GONE);
        }


        // Set photo - if any
            if (data.image != null) {
                // A null or empty image leaves the photo view unchanged and skips the Picasso
                // load.
                if (!data.image.isEmpty()) {
                    Picasso.get()
                            .load(data.image)
                            .into(photo);
                }
            }

        // Set text
            title.setText(data.title);
            date.setText(dateToString(data.articleDate));
            source.setText(getString(R.string.news_article_source)+" "+data.source);
            body.setText(data.body);

            copywright.setText(data.terms);

        // Set the comments buttons
            int allComments = Integer.parseInt(data.numOfComments);

        if (allComments == 0){

            // Show starts comments and hide 'Comment'
            Button startComments = findViewById(R.id.btn_news_start_comments);
            startComments.setVisibility(View.VISIBLE);
            startComments.setTag(data);

            Button comments = findViewById(R.id.btn_news_add_comments);
            comments.setVisibility(View.GONE);

        }
        else {

            // Show 'Comment' and hide 'Start comments'
            Button comments = findViewById(R.id.btn_news_add_comments);
            comments.setVisibility(View.VISIBLE);
            comments.setTag(data);

            Button startComments = findViewById(R.id.btn_news_start_comments);
            startComments.setVisibility(View.GONE);

            StringBuilder sb = new StringBuilder();

            // The label pairs the count with a singular or plural string: 1 gives "1 " plus the
            // singular text, and 5 gives "5 " plus the plural text.
            if (1 == allComments) {
                sb.append(allComments).append(' ').append(getString(R.string.newsfeed_add_comments_comennt));
            } else {
                sb.append(allComments).append(' ').append(getString(R.string.newsfeed_add_comments_comennts));
            }

            comments.setText(sb.toString());

        }

        }


    // Clicked to start comments - open comments activity
    public void onStartCommentsClick(View view){

        startCommenstActivity(data);

        }


    // Clicked to comment - open comments activity
    public void onAddCommentsClick(View view){

        startCommenstActivity(data);

    }

    // Clicked - start comments activity
    private void startCommenstActivity(NewsItem data) {
        // Set singelton
        FiTState.newsItem = data;
        // The item travels to CommentsActivity through the shared static field; only the delete
        // flag goes as an intent extra.
        Intent intent = new Intent(NewsActivity.this, CommentsActivity.class);
        intent.putExtra("deletepermissions", canDelete);
        startActivity(intent);
    }

    // Clicked to go to a website
    public void viewWebsite(View view){

        // Open BetFred Activity
        Intent intent = new Intent(this, BetfredActivity.class);

        // Send in URL
        intent.putExtra("URL_KEY", data.link);

        // Start activity
        startActivity(intent);

    }

    /**
     * The loading view is dismissed for every broadcast, but only one whose url equals requestUrl
     * and that carries non-null data gets parsed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            LoadingView.dismissLoading();
            String url = intent.getStringExtra("url");
            if (url.equals(requestUrl)) {
                String dataString = intent.getStringExtra("data");
                if (dataString != null) {
                    try {
                        dataLoaded(dataString);
                    } catch (JSONException e) {
                        Log.v(TAG,"Couldn't parse data: "+e.getLocalizedMessage());
                        e.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.invalidserverresponse));
                    } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                        fiTWrongServerResponce.printStackTrace();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.invalidserverresponse));
                    }
                }

            }
        }
    };

    /**
     * The pattern gives the weekday name, the day number, a tab, the full month name and the year,
     * using FiTConfig.DATE_LOCALE for the names.
     */
    private String dateToString(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE d\t MMMM yyyy", FiTConfig.DATE_LOCALE);

        return sdf.format(date);
    }

    public void onShareClick(View view) {

    }

    public void onEditTopic(View view){
        // No "articletype" extra is sent, so the editor returns a null type; updateTopic takes the
        // type from data instead.
        Intent intent = new Intent(mContext, NewForumTopicActivity.class);
        intent.putExtra("title", data.title);
        intent.putExtra("body", data.body);
        startActivityForResult(intent, EDIT_TOPIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_TOPIC && resultCode == RESULT_OK){
            // A missing key falls back to "", so a result lacking either title or body never
            // triggers an update.
            String title = data.getExtras().getString("title","");
            String body  = data.getExtras().getString("body","");

            if (!title.isEmpty() && !body.isEmpty()) {
                updateTopic(title, body);
            }
        }
    }

    private void updateTopic(String title, String body) {

        if (!Utils.dataConnection(this)){
            Utils.simpleAlert(this, getString(R.string.offlineerror));
            return;
        }

        RequestParams params = new RequestParams();
        params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
        params.put("title",title);
        params.put("body",body);
        // The type goes to the server as the enum ordinal, formatted with Locale.ENGLISH so the
        // digits are ASCII; for example, ordinal 2 is sent as "2". Reordering NewsItemType changes
        // the id that is sent.
        params.put("typeid", String.format(Locale.ENGLISH,"%d",data.type.ordinal()));
        params.put("topicid",String.format(Locale.ENGLISH,"%d",data.articleId));

        LoadingView.showLoading(this, true);

        RequestManager.post(FiTConfig.g_edittopic_url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                LoadingView.dismissLoading();
                try {
                    JSONObject serverResult = new JSONObject(new String(responseBody));

                    if (serverResult.getString("response").equalsIgnoreCase("OK")){

                        // A successful edit reloads with forceRefresh true, which shows the
                        // loading view again and redraws the screen from fresh data.
                        getActivityData(true);

                    } else {
                        Utils.simpleAlert(mContext, serverResult.getString("description"));
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed; the loading view is already dismissed.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                LoadingView.dismissLoading();
                // Network or HTTP failures show one fixed message, whatever the status code.
                Utils.simpleAlert(mContext, mContext.getString(R.string.vc_addtopic_txt_editnewsfail));

            }
        });
    }

    }

/*
 * Shows the messages of one conversation in a pull-to-refresh list, and lets the user send a reply
 * and delete messages. The conversation comes from the shared static FiTState.messageInboxItem.
 * onResume registers a local broadcast receiver and asks LoadManager for the conversation URL. A
 * cached string is parsed at once; otherwise the result arrives later as a "loadmanagerloadeddata"
 * broadcast, which is parsed only when its url extra equals requestUrl. Parsing replaces the
 * contents of messageItems, the list shared with the adapter. A successful delete, or a successful
 * send of a reply returned from CommentActivity, forces a reload that skips the cache.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.MessageAdapter;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.Message;
import com.bridatro.fitepl1213.model.Message.MessageItem;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for item clicks, long clicks, scrolling and pull-to-refresh
 * on its own list.
 */
public class MessageActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int MAKE_NEW_COMMENT_REQUEST = 0;
    private static final String TAG = MessageActivity.class.getName();
    private MessageAdapter mMessageAdapter;
    private ListView mMessageListView;
    /**
     * The adapter holds this same list instance, so it must be changed in place with clear and
     * add, never reassigned, or the adapter would keep showing the old items.
     */
    private ArrayList<MessageItem> messageItems = new ArrayList<>();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Context mContext;
    /**
     * URL of the most recent load request, empty before the first one; broadcasts for any other
     * URL are not parsed.
     */
    private String requestUrl = "";

    /**
     * Hides the loading view and the refresh spinner for every broadcast, even ones for another
     * URL, and only then checks whether the data belongs to this screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LoadingView.dismissLoading();
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
            String url = intent.getStringExtra("url");
            if(url.equals(requestUrl)) {
                String data = intent.getStringExtra("data");
                if (data != null) {
                    try {
                        dataLoaded(data);
                    } catch (JSONException e) {
                        Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before data is requested, so a load that finishes
        // asynchronously is not missed; onPause unregisters it, so broadcasts are handled only
        // while the screen is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));
        // Passing false lets a cached copy answer instead of forcing a new download.
        getActivityData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_message);
        mContext = this;

        mMessageAdapter = new MessageAdapter(this, messageItems);
        mMessageListView = (ListView) findViewById(R.id.conversationList);
        mMessageListView.setAdapter(mMessageAdapter);
        mMessageListView.setOnItemLongClickListener(this);
        mMessageListView.setOnScrollListener(this);
        mMessageListView.setOnItemClickListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.messageRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.greenText,
                R.color.BtnTextLightBg,
                R.color.greenText,
                R.color.BtnTextLightBg);
    }

    /**
     * Builds the conversation URL from the session id and the conversation id, using an empty id
     * when no inbox item is set. A non-null result from LoadManager is processed here
     * synchronously; a null result means the answer will come through mMessageReceiver, which
     * dismisses the loading view instead.
     */
    private void getActivityData(boolean forceReload){
        String sessionId = SessionManager.getInstance().getDefaultSessionID();
        String recId;
        if(FiTState.messageInboxItem!=null) {
            // Locale.ENGLISH keeps the digits ASCII on every device locale, so conversation 42
            // always becomes "42".
            recId = String.format(Locale.ENGLISH, "%d", FiTState.messageInboxItem.getConversationid());
        }else{
            recId = "";
        }

        LoadingView.showLoading(this, false);
        // requestUrl must be assigned before the load starts, so that the receiver can match the
        // broadcast for it.
        requestUrl = String.format(FiTConfig.g_getconversation_url, sessionId, recId);
        // The third argument is 5 * 60 * 1000 = 300000 milliseconds; forceReload is passed through
        // unchanged.
        String resultString = LoadManager.getInstance().dataForURLString(requestUrl, forceReload, 5 * 60 * 1000); // 5 minutes
        if(resultString != null){
            LoadingView.dismissLoading();
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
            try {
                dataLoaded(resultString);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for Conversation: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties messageItems and refills it from the parsed Message. If the server response is
     * rejected with FiTWrongServerResponce, the list stays empty but the adapter is still
     * notified, so the screen shows no messages. Null data shows an alert instead, and
     * JSONException is left for the callers to log.
     */
    private void dataLoaded(String data) throws JSONException {
        if(data != null) {
            messageItems.clear();
            try {
                Message messageData = new Message(data);
                for(MessageItem item: messageData.getMessageItems())
                    messageItems.add(item);
            } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                fiTWrongServerResponce.printStackTrace();
            }

            mMessageAdapter.notifyDataSetChanged();
        }else{
            Utils.simpleAlert(this, mContext.getString(R.string.failedtogetconversation));
        }

    }

    /**
     * Opens CommentActivity and expects the typed text back through onActivityResult under
     * MAKE_NEW_COMMENT_REQUEST.
     */
    public void onCommentClick(View view){
        Intent mIntent =     new Intent(this, CommentActivity.class);
        startActivityForResult(mIntent,MAKE_NEW_COMMENT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, such as a cancelled comment screen, is ignored.
        if (Activity.RESULT_OK != resultCode) {

        } else {
            switch (requestCode) {
                case MAKE_NEW_COMMENT_REQUEST:
                    Bundle bundle =  intent.getExtras();
                    // The returned text is read from the "COMMENT_KEY" extra, and an empty string
                    // is not sent.
                    String xml = bundle.getString("COMMENT_KEY");
                    if(!xml.equals("")) {
                        addComment(xml);
                    }
                    break;
                default:
                    // Any other request code trips the assertion, because this activity starts
                    // only one activity for a result.
                    FiTAssertExeption._assert(false, "CommentsActivity.onActivityResult(): logic error - wrong requestCode");
            }
        }
    }

    /**
     * Posts the session id, the message text, and the recipient id and conversation id of
     * FiTState.messageInboxItem. On success it shows the server's "description" and then
     * force-reloads the conversation, even if that description could not be parsed. On failure it
     * only tries to show the description, with no reload. When offline, nothing is sent and an
     * alert is shown.
     */
    private void addComment(String comment) {
        if(comment.length() > 0){
            if(Utils.dataConnection(this)) {
                LoadingView.showLoading(this, false);
                RequestParams params = new RequestParams();
                params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                params.put("message", comment);
                params.put("recipient", String.valueOf(FiTState.messageInboxItem.getRecipientid()));
                params.put("conversationid", String.valueOf(FiTState.messageInboxItem.getConversationid()));

                RequestManager.post(FiTConfig.g_addusermessage_url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        LoadingView.dismissLoading();

                        String response = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            showOkDialog(jsonObject.getString("description"));
                        } catch (JSONException e) {
                            Log.v(TAG, "Couldn't parse send message response: " + e.getLocalizedMessage());
                            e.printStackTrace();
                        }

                        getActivityData(true);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LoadingView.dismissLoading();

                        // a failed request may come without any response body
                        String response = responseBody != null ? new String(responseBody) : "";
                        try {
                            // With an empty body, JSONObject throws JSONException, so the error is
                            // only logged and no dialog appears.
                            JSONObject jsonObject = new JSONObject(response);
                            showOkDialog(jsonObject.getString("description"));
                        } catch (JSONException e) {
                            Log.v(TAG, "Couldn't parse send message response: " + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                Utils.simpleAlert(this, getString(R.string.offlineerror));
            }
        }
    }

    /**
     * Shows the text in a custom dialog_general dialog; the OK button dismisses it, and
     * setCancelable(true) also lets back or an outside tap close it.
     */
    private void showOkDialog(String message) {
        final Dialog dialogInvalid = new Dialog(MessageActivity.this, R.style.NewDialog);
        LayoutInflater inflater= LayoutInflater.from(MessageActivity.this);
        View v=inflater.inflate(R.layout.dialog_general, null);
        TextView txtDialogText = (TextView) v.findViewById(R.id.general_dialog_text);
        txtDialogText.setText(message);
        Button btnInvalidOk = (Button) v.findViewById(R.id.btn_dialog_alertbox_base_ok);
        btnInvalidOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInvalid.dismiss();
            }
        });
        dialogInvalid.setContentView(v);
        dialogInvalid.setCancelable(true);
        dialogInvalid.show();
    }

    /**
     * Swipe-to-refresh is enabled only when the list is scrolled to its very top, so a downward
     * drag in the middle of the list scrolls it instead of reloading. Example: first visible
     * position 0 with its top at -12 disables refresh, and a top at 0 enables it. An empty list
     * leaves refresh enabled.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        boolean enable = true;
        if(absListView != null && absListView.getChildCount() > 0){
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = absListView.getFirstVisiblePosition() == 0 && absListView.getChildAt(0).getTop() >= 0;
            // enabling or disabling the refresh layout
            enable = topOfFirstItemVisible;
        }
        mSwipeRefreshLayout.setEnabled(enable);
    }

    /**
     * Left empty: only scroll state changes matter, but AbsListView.OnScrollListener requires this
     * method.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * A pull always skips the cache and fetches fresh data.
     */
    @Override
    public void onRefresh() {
        getActivityData(true);
    }

    /**
     * Asks for confirmation before deleting the pressed message. Returning true consumes the long
     * press, so onItemClick does not also fire for it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final MessageItem pressedItem = messageItems.get(position);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteConversation(pressedItem);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };
        Utils.yesNoAlert(this, getString(R.string.deleteMessageTitle), okListener);
        return true;
    }

    /**
     * Sends only the session id and the item's messageId. Success reloads the list from the server
     * rather than removing the row locally, and failure shows an alert.
     */
    private void deleteConversation(MessageItem item){
        if(Utils.dataConnection(this)) {
            LoadingView.showLoading(this, false);

            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("messageid", String.valueOf(item.messageId));
            RequestManager.post(FiTConfig.g_deletemessage_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    getActivityData(true);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.deleteMessageFail));
                }
            });
        }else{
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * Only received messages open ManagerActivity; the size check guards against positions past
     * the end of messageItems. otherManagerId is added only when the conversation's recipient
     * differs from the current user, comparing both as strings and ignoring case.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position < messageItems.size()) {
            if(messageItems.get(position).sendbyme.equals(Message.SEND_BY_ME.RECEIVE)) {
                Intent i = new Intent(this, ManagerActivity.class);
                String ownerId = Utils.getCurrentUserId(mContext);
                if(!ownerId.equalsIgnoreCase(String.valueOf(FiTState.messageInboxItem.getRecipientid()))){
                    i.putExtra("otherManagerId", FiTState.messageInboxItem.getRecipientid());
                }
                startActivity(i);
            }
        }
    }
}

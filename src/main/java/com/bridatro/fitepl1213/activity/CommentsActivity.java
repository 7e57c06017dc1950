/*
 * Shows one news-feed item or article as a header above its comment list, and lets the user add,
 * edit, delete and report both the comments and the header item. onCreate takes the item from the
 * shared FiTState.newsItem and reads the intent extras articleDict, newArticleType and
 * deletepermissions. It then fills the header and builds the adapter from data.comments. Comments
 * arrive either at once from LoadManager or later through the "loadmanagerloadeddata" local
 * broadcast, which is matched against requestUrl; both paths end in dataLoaded, which refills
 * data.comments and notifies the adapter. Write actions pass through a confirmation dialog and
 * onDialogOk, then post through RequestManager, and several of them end with a forced reload; the
 * sort order is saved in preferences and is part of the request URL.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridatro.fitepl1213.FiTAssertExeption;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.FiTState;
import com.bridatro.fitepl1213.R;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.adapter.NewsCommentAdapter;
import com.bridatro.fitepl1213.manager.LoadManager;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.model.NewsComment;
import com.bridatro.fitepl1213.model.NewsItem;
import com.bridatro.fitepl1213.model.NewsfeedManager;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own pull-to-refresh listener and list scroll listener: onScrollStateChanged
 * decides when a pull is allowed, and onRefresh runs the reload.
 */
public class CommentsActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    //data
    private final int MAKE_NEW_COMMENT_REQUEST = 1;
    /**
     * Request codes for CommentActivity results. onActivityResult dispatches on them, so the three
     * values must stay distinct.
     */
    private final int UPDATE_STATEMENT_REQUEST = 2;
    private final int UPDATE_COMMENT_REQUEST = 3;
    /**
     * Shown by onRemoveClick. onDialogOk and onDialogCancel tell which action is pending by
     * checking which of the four dialogs is showing.
     */
    private Dialog deleteCommentDialog;
    /**
     * The comment that the last row action was aimed at, taken from the tapped view's tag. A null
     * value marks the header item as the target, and deleteComment and its success handler rely on
     * that.
     */
    private NewsComment currentComment;
    /**
     * The item shown on this screen. Its comments list is handed to the adapter and is cleared and
     * refilled on every load.
     */
    private NewsItem data;
    /**
     * Parsed from the articleDict extra. It stays null when the extra is missing or is not valid
     * JSON.
     */
    private JSONObject articleDict;
    /**
     * URL of the latest comments request. The broadcast receiver drops loads for any other URL, so
     * constructRequestUrl must run again whenever sortBY or the ids change.
     */
    private String requestUrl = "";
    private String articleType = "";
    private String articleId = "";
    /**
     * When non-empty, it selects the news-comments endpoint in constructRequestUrl, and addComment
     * sends it as newsitemid.
     */
    private String newsItemId = "";
    /**
     * Either "asc" or "desc". It is restored in onCreate, saved in onPause and sent as the last
     * format argument of the request URL.
     */
    private String sortBY;
    /**
     * From the deletepermissions extra. It decides whether the remove buttons appear for items the
     * user did not write.
     */
    private boolean canDelete;
    /**
     * True when the screen is opened for an article. It selects the articleDict header, and the
     * newscommentid forms of delete, report and update.
     */
    private boolean newArticleType;

    //reference
    private Context mContext;

    /**
     * Its spinner is stopped wherever a load result arrives. onScrollStateChanged enables the pull
     * gesture only at the top of the list.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    //view
    private NewsCommentAdapter mCommentsAdapter;

    /**
     * Label on the main screen that shows the current sort order. setDialogTicks writes to it.
     */
    private TextView text_comments_sort;
    /**
     * Set by onReportClick. Together with the two header dialogs below, it is one of the four
     * query dialogs that onDialogOk checks in a fixed order.
     */
    private Dialog reportCommentDialog;
    private Dialog deleteHeaderDialog;
    private Dialog reportHeaderDialog;
    private ImageView image;
    private TextView title;
    private TextView description;
    private TextView time;
    /**
     * Content of the sort dialog, inflated once in onCreate so that setDialogTicks can update its
     * ticks before the dialog has ever been shown.
     */
    private View sortView;
    /**
     * Created by onCreateDialog. The select methods dismiss it after a choice, and they check it
     * for null first because it may not exist yet.
     */
    Dialog dialogSort;
    private static final String TAG = CommentsActivity.class.getName();

    /**
     * Handles the text returned by CommentActivity. A missing or empty COMMENT_KEY sends nothing,
     * and a cancelled result is ignored because each branch needs RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAKE_NEW_COMMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            // Here data is the result Intent parameter, which shadows the field. Its extras are
            // read without a null check.
            String message = data.getExtras().getString("COMMENT_KEY", "");
            if (!message.isEmpty()) {
                addComment(message, this.newArticleType);
            }
        } else if (requestCode == UPDATE_STATEMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            String message = data.getExtras().getString("COMMENT_KEY", "");
            if (!message.isEmpty()) {
                // A statement edit sends the item's articleId as the statement id.
                editStatement(message, String.valueOf(this.data.articleId));
            }
        } else if (requestCode == UPDATE_COMMENT_REQUEST && resultCode == Activity.RESULT_OK) {
            String message = data.getExtras().getString("COMMENT_KEY", "");
            if (!message.isEmpty()) {
                // Article comments are updated by their newscommentid. All other comments go
                // through editComment, with their commentid and the item type's ordinal.
                if (this.newArticleType) {
                    updateComment(message);
                } else {
                    editComment(message, String.valueOf(this.currentComment.commentId), String.valueOf(this.data.type.ordinal()));
                }
            }
        }
    }

    /**
     * Reads the target item and intent flags, builds the header and list, and prepares the sort
     * dialog. Loading itself waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_comments);
        // The item comes from shared state set before this screen opened. The code below
        // dereferences it without a check.
        data = FiTState.newsItem;
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            canDelete = intent.getBooleanExtra("deletepermissions", false);
            newArticleType = intent.getBooleanExtra("newArticleType", false);
            if (intent.hasExtra("articleDict")) {
                try {
                    // If the extra is not valid JSON, the exception is only printed, articleDict
                    // stays null, and the three ids keep their empty defaults.
                    articleDict = new JSONObject(intent.getStringExtra("articleDict"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (articleDict != null) {
                    articleType = articleDict.optString("type", "");
                    articleId = articleDict.optString("articleid", "");
                    newsItemId = articleDict.optString("newsitemid", "");
                }
            } else {
                // Without a dictionary, the ids come from the item. The type is sent as its
                // ordinal plus one, so ordinal 0 becomes "1" in the request URL.
                this.articleId = String.valueOf(this.data.articleId);
                this.articleType = String.valueOf(this.data.type.ordinal() + 1);
            }
        }

        image = (ImageView) findViewById(R.id.img_comment_head_photo);
        title = (TextView) findViewById(R.id.text_comments_title);
        description = (TextView) findViewById(R.id.text_comments_description);
        time = (TextView) findViewById(R.id.text_comments_comment_time);
        // The header is filled before the adapter exists. It reads only data, articleDict, the
        // intent flags and the four header views found just above.
        initNewsHead();
        // The adapter gets data.comments and canDelete. dataLoaded later clears and refills
        // data.comments, then calls notifyDataSetChanged on this adapter.
        mCommentsAdapter = new NewsCommentAdapter(this, data.comments, canDelete);
        // Attach List to ListView
        ListView comments = (ListView) findViewById(R.id.commentsListView);
        comments.setAdapter(mCommentsAdapter);
        // Scroll state changes are sent to onScrollStateChanged, which turns the pull-to-refresh
        // gesture on and off.
        comments.setOnScrollListener(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.commentsRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.greenText, R.color.BtnTextLightBg, R.color.greenText, R.color.BtnTextLightBg);
        // With a non-null root and no attachToRoot argument, this inflate overload attaches the
        // layout to the new LinearLayout and returns that LinearLayout. sortView is therefore the
        // wrapper, and findViewById on it still reaches the sort options.
        sortView = LayoutInflater.from(this).inflate(R.layout.dialog_alertbox_base_2options, new LinearLayout(this));

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // Defaults to "asc" on first use. It must be read before setDialogTicks, which reads
        // sortBY.
        sortBY = prefs.getString("commentsSortValue", "asc");
        text_comments_sort = (TextView) findViewById(R.id.text_comments_sort);
        // text_comments_sort must be looked up first, because setDialogTicks writes the label into
        // it.
        setDialogTicks();
    }

    /**
     * The receiver is registered here and unregistered in onPause, so broadcasts reach only the
     * screen while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("loadmanagerloadeddata"));

        // Each resume forces a load, so returning from CommentActivity or a profile screen also
        // refreshes the list.
        getActivityData(true); // force Load
    }

    /**
     * Unregisters the receiver that onResume registered, and keeps the chosen sort order for the
     * next start of this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("commentsSortValue", sortBY);
        // apply writes in the background, so onPause does not wait for the disk.
        editor.apply();
    }

    /**
     * Builds the URL, shows the spinner and asks LoadManager. A non-null result is handled at
     * once. A null result leaves the spinner up until the broadcast receiver gets data for the
     * same URL.
     */
    private void getActivityData(boolean isForceLoad) {
        constructRequestUrl();
        LoadingView.showLoading(this, true);
        String result =
                LoadManager.getInstance().dataForURLString(requestUrl, isForceLoad,
                        5 * 60 * 1000);
        if (result != null) {
            LoadingView.dismissLoading();
            if (mSwipeRefreshLayout.isRefreshing()) {
                // The refresh spinner is stopped only when it is running. A load that did not come
                // from a pull leaves it alone.
                mSwipeRefreshLayout.setRefreshing(false);
            }
            try {
                // A JSONException from the body is only logged. No alert is shown.
                dataLoaded(result);
            } catch (JSONException e) {
                Log.v(TAG, "JSON error when parsing server response for Newsfeed article: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one of two format strings. The news-comments pattern takes session id, news item id
     * and sort order. The other takes session id, type, article id and sort order, so the argument
     * order must match the patterns in FiTConfig.
     */
    private void constructRequestUrl() {
        String url;
        if (newsItemId.length() > 0) {
            url = FiTConfig.g_getnewscomments_url;
            url = String.format(
                    url,
                    SessionManager.getInstance().getDefaultSessionID(),
                    newsItemId,
                    sortBY);
        } else {
            url = FiTConfig.g_getcomments_url;
            url = String.format(
                    url,
                    SessionManager.getInstance().getDefaultSessionID(),
                    articleType,
                    articleId,
                    sortBY);
        }
        // The field is replaced on every call, which is what the broadcast receiver compares
        // incoming URLs with.
        this.requestUrl = url;
    }

    /**
     * Receives data that LoadManager fetched in the background, after getActivityData got null.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            LoadingView.dismissLoading();
            // The spinners are cleared for every broadcast, even one for another URL that is
            // dropped below.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            String url = intent.getStringExtra("url");
            // Only the URL from the latest constructRequestUrl call is accepted. For example,
            // after switching from asc to desc, a late broadcast for the asc URL is ignored.
            if (url.equals(requestUrl)) {
                // This local data string shadows the NewsItem field of the same name inside
                // onReceive.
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

    /**
     * Expects a JSON array of comment objects. Entries that NewsComment rejects are logged and
     * skipped, so a three-entry array with one bad entry yields two rows.
     */
    private void dataLoaded(String result) throws JSONException {
        if (result != null) {
            // The list is cleared in place before parsing, so the adapter sees only the new server
            // order (asc or desc).
            this.data.comments.clear();
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                NewsComment comment = null;
                try {
                    comment = new NewsComment(array.getJSONObject(i));
                } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                    Log.v(TAG, "Couln't parse news comment: " + fiTWrongServerResponce.getLocalizedMessage());
                    fiTWrongServerResponce.printStackTrace();
                }
                if (comment != null) {
                    this.data.comments.add(comment);
                }
            }
        } else {
            // A null result shows the failure alert. initCommentList still runs afterwards, so the
            // adapter redraws whatever the list holds.
            Utils.simpleAlert(this, mContext.getString(R.string.failedtogetarticlecomments));
        }
        // Notifying the adapter is the step that makes the refilled list visible.
        initCommentList();
    }

    /**
     * Content must be set before buttons. Both read data, and initHeadButtons returns early when
     * data is null.
     */
    private void initNewsHead() {
        initHeadContent();
        initHeadButtons();
    }

    /**
     * Used for articles. It reads the title, created and image keys of articleDict and leaves the
     * description view as the layout has it.
     */
    private void setArticleHeader() {
        title.setText(this.articleDict.optString("title", ""));
        time.setText(this.articleDict.optString("created", ""));
        String url = this.articleDict.optString("image");
        if (!url.isEmpty()) {
            // An empty image string skips Picasso, and the layout's image stays.
            Picasso.get().load(url).into(image);
        }
    }

    /**
     * Articles take their header from articleDict. Every other item picks a header builder by its
     * type.
     */
    private void initHeadContent() {
        if (newArticleType) {
            setArticleHeader();
        } else {
            // The image view carries the item as its tag.
            image.setTag(data);
            switch (data.type) {
                case H2H_NEWS:
                    initH2HHead();
                    break;
                case USER_TEAM_STATUS:
                    initUserTeamStatusHead();
                    break;
                case NEWS_ARTICLE:
                    initNewsArticleHead();
                    break;
                // Forum topics, polls and both ML variants share one header, which
                // initForumArticleHead sets up with a poll or topic icon.
                case FORUM_ITEM:
                case POLL_ITEM:
                case ML_TOPIC_ITEM:
                case ML_POLL_ITEM:
                    initForumArticleHead();
                    break;
                case TEAM_TRANSFERS_NEWS:
                    initTeamTransfersHead();
                    break;
                case TWITTER_ITEM:
                    initTwitterHead();
                    break;
                default:
                    // Any type not listed, such as HELP_ITEM, reaches the assertion, and its
                    // header views keep their layout content.
                    FiTAssertExeption._assert(false, "CommentsActivity.initHeadContent(): Logic error");
                    break;
            }
        }
    }

    /**
     * Only makes buttons visible or gone. News, transfer, H2H and help items get none. Twitter
     * items get remove only with canDelete. Other types get report, plus remove with canDelete,
     * and the item's author sees remove instead of report, plus edit for a team status.
     */
    private void initHeadButtons() {
        if (data == null)
            return;

        if (data.type != NewsItem.NewsItemType.NEWS_ARTICLE && data.type != NewsItem.NewsItemType.TEAM_TRANSFERS_NEWS && data.type != NewsItem.NewsItemType.H2H_NEWS && data.type != NewsItem.NewsItemType.HELP_ITEM) {
            if (data.type == NewsItem.NewsItemType.TWITTER_ITEM) {
                if (canDelete) {
                    findViewById(R.id.btn_comments_remove).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.btn_comments_report).setVisibility(View.VISIBLE);
                if (canDelete) {
                    findViewById(R.id.btn_comments_remove).setVisibility(View.VISIBLE);
                }
                // The current user id comes back as a String and is parsed with Integer.parseInt,
                // so a non-numeric value throws NumberFormatException.
                if (data.userId == Integer.parseInt((Utils.getCurrentUserId(this)))) {
                    findViewById(R.id.btn_comments_report).setVisibility(View.GONE);
                    Button remveButton = (Button) findViewById(R.id.btn_comments_remove);
                    remveButton.setVisibility(View.VISIBLE);
                    // The remove and edit buttons shown to the author carry the tag 1.
                    remveButton.setTag(1);
                    if (data.type == NewsItem.NewsItemType.USER_TEAM_STATUS) {
                        Button editButton = (Button) findViewById(R.id.btn_comments_edit);
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setTag(1);
                    }
                }
            }
        }
    }

    /**
     * Finds the badge drawable by name through reflection on R.drawable. An unknown name throws,
     * is caught and logged with the badge id, and the image keeps its current drawable.
     */
    private void initH2HHead() {
        String badgeName = Utils.generateBadgeName(data.budgeId, FiTConfig.Badge_Size.kMedium);
        Resources resources = getResources();
        int resourceId = 0;
        try {
            resourceId = R.drawable.class.getField(badgeName).getInt(null);
            Drawable drawable = resources.getDrawable(resourceId);
            image.setImageDrawable(drawable);
        } catch (Exception exception) {
            Log.e("CommentsActivity", "initH2HHead(): budge dont load, budgeId = " + data.budgeId);
        }

        // H2H items always use the fixed challenge title. The statement becomes the description.
        title.setText(getString(R.string.newsfeed_h2h_item_titele_h2h_challenge));
        description.setText(data.statement);
        time.setText(data.created);
    }


    /**
     * Header for a manager's team status: photo, name and the status text shown as a quote.
     */
    private void initUserTeamStatusHead() {
        // set profileimg
        if (!data.managerImage.isEmpty()) {
            // An empty image URL skips loading, and the layout's image stays.
            Picasso.get().load(data.managerImage).into(image);
        }
        // The format string receives the first name and then the last name.
        title.setText(String.format(Locale.getDefault(), getString(R.string.mgrNameFormat), data.managerFirstname, data.managerLastname));
        time.setText(data.created);
        description.setText(String.format(Locale.getDefault(), getString(R.string.quote_placeholder), data.comment));
    }


    /**
     * The description is hidden with INVISIBLE, so it still takes its space in the layout.
     */
    private void initNewsArticleHead() {
        title.setText(data.title);
        time.setText(data.created);
        description.setVisibility(View.INVISIBLE);
        // set profileimg
        if (!data.image.isEmpty()) {
            Picasso.get().load(data.image).into(image);
        }
    }

    /**
     * Chooses one of two fixed icons by type. Poll and ML poll items get the poll icon; the others
     * routed here get the topic icon.
     */
    private void initForumArticleHead() {
        String badgeName;
        Resources resources = getResources();
        int resourceId = 0;
        try {
            if (data.type == NewsItem.NewsItemType.POLL_ITEM || data.type == NewsItem.NewsItemType.ML_POLL_ITEM) {
                badgeName = "fit_newsfeed_profilepic_poll";
            } else {
                badgeName = "fit_newsfeed_profilepic_topic";
            }
            resourceId = R.drawable.class.getField(badgeName).getInt(null);
            Drawable drawable = resources.getDrawable(resourceId);
            image.setImageDrawable(drawable);
        } catch (Exception exception) {
            // If the field lookup fails, only a log line is written and the image keeps its
            // current drawable.
            Log.e("NewfeedTransfersAdapter", "twitter icon dont load");
        }

        title.setText(data.title);
        time.setText(data.created);
        description.setVisibility(View.INVISIBLE);
    }

    /**
     * Same badge lookup as initH2HHead, keyed by data.budgeId, but the title is the team name.
     */
    private void initTeamTransfersHead() {
        String badgeName = Utils.generateBadgeName(data.budgeId, FiTConfig.Badge_Size.kMedium);
        Resources resources = getResources();
        int resourceId = 0;
        try {
            resourceId = R.drawable.class.getField(badgeName).getInt(null);
            Drawable drawable = resources.getDrawable(resourceId);
            image.setImageDrawable(drawable);
        } catch (Exception exception) {
            Log.e("NewfeedTransfersAdapter", "budge dont load, budgeId = " + data.budgeId);
        }

        // Transfer headers use the team name as the title and the statement as the description.
        title.setText(data.teamName);
        description.setText(data.statement);
        time.setText(data.created);
    }

    /**
     * The Twitter icon is found by reflection too. A failed lookup is only logged.
     */
    private void initTwitterHead() {
        Resources resources = getResources();
        int resourceId = 0;
        try {
            resourceId = R.drawable.class.getField("newsfeed_twitter").getInt(null);
            Drawable drawable = resources.getDrawable(resourceId);
            image.setImageDrawable(drawable);
        } catch (Exception exception) {
            Log.e("NewfeedTransfersAdapter", "twitter icon dont load");
        }
        // The title is set to GONE rather than INVISIBLE, so the layout closes its space for the
        // tweet body.
        title.setVisibility(View.GONE);
        description.setText(data.body);
        time.setText(data.created);
    }

    /**
     * Only notifies the adapter. The list contents were already replaced by dataLoaded.
     */
    private void initCommentList() {
        mCommentsAdapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------------------------------------//
    // Actions
    // ---------------------------------------------------------------------------------//
    public void onReportClick(View view) {
        // Row buttons carry their NewsComment as the view tag. It is stored so that onDialogOk
        // knows which comment to report once the user confirms.
        currentComment = (NewsComment) view.getTag();
        reportCommentDialog = Utils.showQueryDialog(this, mContext.getString(R.string.areyousureyouwantoreportthisitem));
    }

    /**
     * A null tag or a user id of -1 opens nothing. For the user's own comment no otherManagerId is
     * passed, so ManagerActivity is started without it.
     */
    public void onLoadMngProfile(View view) {
        currentComment = (NewsComment) view.getTag();
        if (currentComment == null || -1 == currentComment.userId) {
            return;
        }
        Intent intent = new Intent(this, ManagerActivity.class);
        if (!Utils.getCurrentUserId(mContext).equalsIgnoreCase(String.valueOf(currentComment.userId))) {
            intent.putExtra("otherManagerId", currentComment.userId);
        }
        startActivity(intent);
    }

    /**
     * Stores the tapped comment and opens the editor with its text. The edited text returns
     * through onActivityResult under UPDATE_COMMENT_REQUEST.
     */
    public void onEditClick(View view) {
        currentComment = (NewsComment) view.getTag();
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("comment", currentComment.comment);
        startActivityForResult(intent, UPDATE_COMMENT_REQUEST);
    }

    /**
     * The stored comment is used only after the user confirms in onDialogOk.
     */
    public void onRemoveClick(View view) {
        currentComment = (NewsComment) view.getTag();
        deleteCommentDialog = Utils.showQueryDialog(this, mContext.getString(R.string.areyousureyouwantodeletethisitem));
    }

    /**
     * Clearing currentComment marks the header item as the delete target. deleteComment then sends
     * articleid, and a successful delete closes the screen.
     */
    public void onRemoveHeaderClick(View view) {
        currentComment = null;
        deleteHeaderDialog = Utils.showQueryDialog(this, mContext.getString(R.string.areyousureyouwantodeletethisitem));
    }

    /**
     * Only team-status items can be edited from the header. For other types the tap does nothing.
     */
    public void onEditHeaderClick(View view) {
        if (data.type == NewsItem.NewsItemType.USER_TEAM_STATUS) {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("comment", data.comment);
            startActivityForResult(intent, UPDATE_STATEMENT_REQUEST);
        }
    }

    /**
     * A header report uses data, not currentComment, so the stored comment is left unchanged.
     */
    public void onReportHeaderClick(View view) {
        reportHeaderDialog = Utils.showQueryDialog(this, mContext.getString(R.string.areyousureyouwantoreportthisitem));
    }

    /**
     * Opens a profile only for item types that have a managing author, and only when the user id
     * is not -1.
     */
    public void onLoadHeaderMngProfile(View view) {
        if ((data.type == NewsItem.NewsItemType.USER_TEAM_STATUS
                || data.type == NewsItem.NewsItemType.FORUM_ITEM
                || data.type == NewsItem.NewsItemType.POLL_ITEM
                || data.type == NewsItem.NewsItemType.ML_TOPIC_ITEM
                || data.type == NewsItem.NewsItemType.ML_POLL_ITEM) && (-1 != data.userId)) {
            Intent intent = new Intent(this, ManagerActivity.class);
            if (!Utils.getCurrentUserId(mContext).equalsIgnoreCase(String.valueOf(data.userId))) {
                intent.putExtra("otherManagerId", data.userId);
            }
            startActivity(intent);
        }
    }

    /**
     * Opens an empty editor. The new text comes back under MAKE_NEW_COMMENT_REQUEST and is posted
     * by addComment.
     */
    public void onCommentClick(View view) {
        Intent intent = new Intent(this, CommentActivity.class);
        startActivityForResult(intent, MAKE_NEW_COMMENT_REQUEST);
    }

    //-------------------------------
    // Webservice call
    //-------------------------------
    private void deleteComment(boolean isNews) {
        if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(mContext, true);
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            if (isNews) {
                // typeid is String.valueOf of the enum constant, that is, its toString().
                params.put("typeid", String.valueOf(data.type));
                if (currentComment == null) {
                    params.put("articleid", String.valueOf(data.articleId));
                } else {
                    params.put("commentid", String.valueOf(currentComment.commentId));
                }
            } else {
                params.put("newscommentid", String.valueOf(currentComment.commentId));
            }
            RequestManager.post(FiTConfig.g_deletenewsitem_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    try {
                        // An item the server deleted closes the screen; otherwise the list is
                        // reloaded by a forced fetch. A body that is not JSON is only logged.
                        JSONObject jsonResponse = new JSONObject(new String(responseBody));
                        Log.v(TAG, jsonResponse.toString());
                        if (currentComment == null && jsonResponse.optString("response").equalsIgnoreCase("OK")) {
                            finish();
                        } else {
                            getActivityData(true); // force load
                        }
                    } catch (JSONException e) {
                        Log.v(TAG, e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                    // Any HTTP failure shows one generic delete-failed alert. The spinner was
                    // dismissed on the line before.
                    Utils.simpleAlert(mContext, mContext.getString(R.string.vc_comments_txt_deleteitemfail));
                }
            });
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    /**
     * Same parameter split as deleteComment, but it always needs a non-null currentComment.
     */
    private void reportComment(boolean isNews) {
        if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(mContext, true);
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            if (isNews) {
                params.put("typeid", String.valueOf(data.type));
                params.put("commentid", String.valueOf(currentComment.commentId));
            } else {
                params.put("newscommentid", String.valueOf(currentComment.commentId));
            }

            RequestManager.post(FiTConfig.g_reportnewsitem_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    JSONObject jsonResponse = null;
                    try {
                        // A body that is not JSON leaves jsonResponse null. The finally block then
                        // passes null, and the user sees the failure alert.
                        jsonResponse = new JSONObject(new String(responseBody));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        handleReportComment(jsonResponse);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A network or HTTP failure takes the same path as an unparsable body.
                    handleReportComment(null);
                }
            });
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    /**
     * Acts on the first dialog found showing, checked in this fixed order, then dismisses it
     * before starting the request.
     */
    public void onDialogOk(View view) {
        if (deleteHeaderDialog != null && deleteHeaderDialog.isShowing()) {
            deleteHeaderDialog.dismiss();
            // A header delete always uses the isNews form, and with currentComment null it sends
            // articleid.
            deleteComment(true);
        } else if (reportCommentDialog != null && reportCommentDialog.isShowing()) {
            reportCommentDialog.dismiss();
            // Article comments are reported by newscommentid. Other comments are reported by
            // commentid plus typeid.
            if (this.newArticleType) {
                reportComment(false);
            } else {
                reportComment(true);
            }
        } else if (deleteCommentDialog != null && deleteCommentDialog.isShowing()) {
            deleteCommentDialog.dismiss();
            if (this.newArticleType) {
                deleteComment(false);
            } else {
                deleteComment(true);
            }
        } else if (reportHeaderDialog != null && reportHeaderDialog.isShowing()) {
            reportHeaderDialog.dismiss();
            reportHeaderComment();
        }

    }

    /**
     * Reports the header item by its type and articleId. The outcome goes to the same handler as
     * comment reports.
     */
    private void reportHeaderComment() {
        if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(mContext, true);
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("typeid", data.type.toString());
            // %d with Locale.ENGLISH keeps ASCII digits whatever the device locale, so articleId
            // must be an integer type.
            params.put("articleid", String.format(Locale.ENGLISH, "%d", data.articleId));
            RequestManager.post(FiTConfig.g_reportnewsitem_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    JSONObject jsonResponse = null;
                    try {
                        jsonResponse = new JSONObject(new String(responseBody));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        handleReportComment(jsonResponse);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handleReportComment(null);
                }
            });
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    /**
     * Dismisses the spinner, then shows the server's description, or the default "reported" text
     * when that key is missing. A null argument means the request or parsing failed.
     */
    private void handleReportComment(JSONObject jsonResponse) {
        LoadingView.dismissLoading();
        if (jsonResponse != null) {
            String msg = jsonResponse.optString("description", getString(R.string.commentreported));
            Utils.simpleAlert(mContext, msg);
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoreportcomment));
        }
    }

    /**
     * Closes whichever of the four dialogs is showing, checked in the same order as onDialogOk,
     * without sending anything.
     */
    public void onDialogCancel(View view) {
        if (deleteHeaderDialog != null && deleteHeaderDialog.isShowing()) {
            deleteHeaderDialog.dismiss();
        } else if (reportCommentDialog != null && reportCommentDialog.isShowing()) {
            reportCommentDialog.dismiss();
        } else if (deleteCommentDialog != null && deleteCommentDialog.isShowing()) {
            deleteCommentDialog.dismiss();
        } else if (reportHeaderDialog != null && reportHeaderDialog.isShowing()) {
            reportHeaderDialog.dismiss();
        }
    }

    /**
     * Used only for article comments. It posts to the same edit URL as editStatement and
     * editComment, with newscommentid as the id key.
     */
    private void updateComment(String comment) {
        if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(mContext, true);

            RequestParams params = new RequestParams();
            params.put("newscommentid", String.valueOf(currentComment.commentId));
            params.put("comment", comment);
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            RequestManager.post(FiTConfig.g_editcommentstatement_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    try {
                        JSONObject jsonResponse = new JSONObject(new String(responseBody));
                        Log.v(TAG, jsonResponse.toString());
                        // The list is reloaded whenever the body parses as JSON. The response
                        // field is not checked here.
                        getActivityData(true); // force load
                    } catch (JSONException e) {
                        Log.v(TAG, e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoupdatecomment));
                }
            });
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    /**
     * isNews is newArticleType. With it, the comment is tied to newsItemId; otherwise it is tied
     * to the item's articleID and typeID.
     */
    private void addComment(String comment, boolean isNews) {
        if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(mContext, true);

            RequestParams params = new RequestParams();
            params.put("comment", comment);
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            if (isNews){
                params.put("newsitemid", this.newsItemId);
            } else {
                // The keys in this branch are spelled articleID and typeID, unlike the lower-case
                // keys in the other requests.
                params.put("articleID", data.articleId);
                params.put("typeID", data.type);
            }

            RequestManager.post(FiTConfig.g_addcommentstatement_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    try {
                        JSONObject jsonResponse = new JSONObject(new String(responseBody));
                        Log.v(TAG, jsonResponse.toString());
                        // A successful post reloads the list. Because requestUrl is rebuilt, the
                        // new comment appears in the current sort order.
                        getActivityData(true); // force load
                    } catch (JSONException e) {
                        Log.v(TAG, e.getLocalizedMessage());
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.failedtoaddcomment));
                }
            });
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    /**
     * Refreshes the shared news feed after a statement edit. The result goes to NewsfeedManager,
     * not to this screen's list. The local requestUrl shadows the field, so the broadcast filter
     * is unaffected.
     */
    private void getUserTeamNews() {
        if (Utils.dataConnection(mContext)) {
            LoadingView.showLoading(mContext, true);
            String url = FiTConfig.g_getuserteamnews_url;
            String requestUrl = String.format(Locale.ENGLISH, url, SessionManager.getInstance().getDefaultSessionID());
            RequestManager.get(requestUrl, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    try {
                        // A response that NewsfeedManager rejects is only printed. Nothing is
                        // shown to the user.
                        NewsfeedManager.getInsatnce().updateNewsfeed(new String(responseBody));
                    } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                        fiTWrongServerResponce.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                }
            });
        } else {
            Utils.simpleAlert(mContext, mContext.getString(R.string.offlineerror));
        }
    }

    /**
     * Reached only from UPDATE_STATEMENT_REQUEST, which onEditHeaderClick starts for team-status
     * items. On "OK" it refetches the news feed rather than the comments.
     */
    private void editStatement(String comment, String statementId) {
        if (Utils.dataConnection(this)) {
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("comment", comment);
            params.put("statementid", statementId);

            LoadingView.showLoading(this, true);
            RequestManager.post(FiTConfig.g_editcommentstatement_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    try {
                        JSONObject jsonResponse = new JSONObject(new String(responseBody));
                        // getString throws JSONException when the response or description key is
                        // missing. The catch below only prints it, and the user sees nothing.
                        if (jsonResponse.getString("response").equalsIgnoreCase("OK")) {
                            getUserTeamNews();
                        } else {
                            Utils.simpleAlert(mContext, jsonResponse.getString("description"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.vc_addstatement_txt_postnewsfail));
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }

    /**
     * Edits a comment on a news-feed item, identified by commentid and typeid. On "OK" the list is
     * force-reloaded; otherwise the server's description is shown.
     */
    private void editComment(String comment, String commentId, String typeId) {
        if (Utils.dataConnection(this)) {
            RequestParams params = new RequestParams();
            params.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
            params.put("comment", comment);
            params.put("commentid", commentId);
            // typeid here is the plain ordinal, passed in from onActivityResult.
            params.put("typeid", typeId);

            LoadingView.showLoading(this, true);
            RequestManager.post(FiTConfig.g_editcommentstatement_url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LoadingView.dismissLoading();
                    try {
                        JSONObject jsonResponse = new JSONObject(new String(responseBody));
                        if (jsonResponse.getString("response").equalsIgnoreCase("OK")) {
                            getActivityData(true); // force load
                        } else {
                            Utils.simpleAlert(mContext, jsonResponse.getString("description"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LoadingView.dismissLoading();
                    Utils.simpleAlert(mContext, mContext.getString(R.string.vc_addstatement_txt_postnewsfail));
                }
            });
        } else {
            Utils.simpleAlert(this, getString(R.string.offlineerror));
        }
    }
    //-------------------------------
    // Sort dialog
    //-------------------------------

    public void commentsSort(View view) {
        // showDialog uses the Activity's managed dialogs, so onCreateDialog runs only the first
        // time for id 0, and later calls show the same dialog again.
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 gets content. Any other id would return an empty styled dialog.
        dialogSort = new Dialog(this, R.style.NewDialog);
        switch (id) {
            case 0:
                dialogSort.setContentView(sortView);
                // Refreshes the ticks on the shared sortView before the dialog is first shown.
                setDialogTicks();
                break;
        }

        return dialogSort;
    }

    /**
     * Reloads only when the order changes. For example, going from desc to asc rebuilds requestUrl
     * with "asc" and forces a fetch. The dialog is dismissed either way.
     */
    public void selectAscending(View view) {
        if (!sortBY.equals("asc")) {
            sortBY = "asc";
            setDialogTicks();
            getActivityData(true); // force load
        }
        if (dialogSort != null)
            dialogSort.dismiss();
    }

    /**
     * Mirror of selectAscending for "desc". Choosing the order already in use only closes the
     * dialog.
     */
    public void selectDescending(View view) {
        if (!sortBY.equals("desc")) {
            sortBY = "desc";
            setDialogTicks();
            getActivityData(true); // force load
        }
        if (dialogSort != null)
            dialogSort.dismiss();
    }

    /**
     * Updates the screen label and puts the tick drawable on the right of the chosen option. Any
     * value other than "asc", compared case-insensitively, counts as descending.
     */
    private void setDialogTicks() {
        text_comments_sort.setText(sortBY.equalsIgnoreCase("asc") ? mContext.getString(R.string.ascending) : mContext.getString(R.string.descending));

        TextView sortAscending = (TextView) sortView.findViewById(R.id.sortAscending);
        TextView sortDescending = (TextView) sortView.findViewById(R.id.sortDescending);

        if (sortBY.equalsIgnoreCase("asc")) {
            sortAscending.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alertbox_tick, 0);
            sortDescending.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            sortAscending.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            sortDescending.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.alertbox_tick, 0);
        }
    }

    /**
     * Enables pull-to-refresh only when the list sits fully at its top: the first visible position
     * is 0 and that row's top is at or below the list's top. For example, a first row scrolled 20
     * px off has top -20, so refresh stays off.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int topRowVerticalPosition =
                (view == null || view.getChildCount() == 0) ?
                        0 : view.getChildAt(0).getTop();
        // A null view counts as being at the top, and with no children the top offset is taken as
        // 0, so an empty list still allows a pull.
        boolean atFirstItem = view == null || view.getFirstVisiblePosition() == 0;
        mSwipeRefreshLayout.setEnabled(atFirstItem && topRowVerticalPosition >= 0);
    }

    /**
     * Left empty. The refresh gate depends only on scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        // This load is forced, so a pull always asks the server.
        getActivityData(true);
    }

}

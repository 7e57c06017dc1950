/*
 * Shows a single poll item. It builds a request URL from the session and the item handed over in
 * FiTState.newsItem, then gets the JSON from LoadManager, either at once or later through a local
 * broadcast. It parses that JSON into a NewsItem and fills the title, date, body, terms, comment
 * buttons and poll area. Before the user has voted, the poll area holds one selectable button per
 * answer; after voting it holds a bar and a percentage per answer. Voting and deleting post to the
 * server through RequestManager, and every handler reads the NewsItem kept in data.
 */
package com.bridatro.fitepl1213.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollActivity extends Activity {

	/**
	 * Starts as the item from FiTState.newsItem, whose type and articleId build the request URL.
	 * It is replaced by a freshly parsed NewsItem on every successful load, so later handlers see
	 * the server's latest state.
	 */
	private NewsItem data;

	private TextView title;
	private TextView date;
	private TextView body;
	private TextView copyright;

	private boolean canDelete;
	private Context mContext;
	private Button btnEdit;
	private ViewGroup pollsQuestionsContainer;
	/**
	 * Request code for the edit screen, matched in onActivityResult so that only a successful edit
	 * triggers a reload.
	 */
	private int EDIT_POLL = 200;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EDIT_POLL && resultCode == RESULT_OK) {
			getActivityData(true); // refresh
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.l_polls);
		
		mContext = this;

		title = (TextView) findViewById(R.id.text_news_title);
		date = (TextView) findViewById(R.id.text_news_date);
		body = (TextView) findViewById(R.id.text_news_body);
		copyright = (TextView) findViewById(R.id.text_news_copyright);
		btnEdit = (Button) findViewById(R.id.btn_edit_poll);
		pollsQuestionsContainer = (ViewGroup) findViewById(R.id.main_polls_container);
		
		// Must be set before onResume, because getActivityData reads data.type and data.articleId
		// to build the URL.
		data = FiTState.newsItem;
		

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// Only forwarded to the comments screen; it is false when the extra is absent.
			canDelete = extras.getBoolean("deletepermissions");

			if (extras.containsKey("title")) {
				((TextView) findViewById(R.id.navtitle_polls)).setText(extras.getString("title"));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is live only between onResume and onPause, so a load that finishes while
		// the screen is paused is not applied here; the next onResume asks again.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));

		getActivityData(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	/**
	 * Remembers the URL of the latest request so the receiver can ignore broadcasts for other
	 * URLs.
	 */
	private String requestUrl = "";

	private void getActivityData(boolean forceLoad) {
		LoadingView.showLoading(this, true);

		// The session id, item type and article id fill the placeholders of the configured URL
		// format in that order; Locale.ENGLISH keeps the number formatting fixed.
		requestUrl = String.format(Locale.ENGLISH, FiTConfig.g_getnewsitem_url, SessionManager.getInstance().getDefaultSessionID(), String.valueOf(data.type), String.valueOf(data.articleId));

		// The extra argument is 15 * 60 * 1000 = 900000.
		String jsn = LoadManager.getInstance().dataForURLString(requestUrl, forceLoad, 15 * 60 * 1000);

		// When no string comes back here, the loading view stays up and the data is expected
		// through mMessageReceiver.
		if (jsn != null) {
			LoadingView.dismissLoading();

			try {
				dataLoaded(jsn);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FiTWrongServerResponce e) {
				e.printStackTrace();
			}

		}
	}

	private void dataLoaded(String jsn) throws JSONException, FiTWrongServerResponce {

		if (jsn != null) {
			JSONObject object = new JSONObject(jsn);
			data = new NewsItem(object);
			initScreen();
		}

	}

	private void initScreen() {
		
		
		// The edit button is shown only when the poll's owner id equals the current user's id,
		// parsed from its string form.
		if (data.userId == (Integer.parseInt(Utils.getCurrentUserId(this)))) {
			btnEdit.setVisibility(View.VISIBLE);
		}
		

		title.setText(data.title);

		SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM yyyy", FiTConfig.DATE_LOCALE);
		String dt = sdf.format(data.articleDate);

		date.setText(dt);

		String articlesource = getString(R.string.news_article_source);
		articlesource = data.source;

		body.setText(data.body);

		copyright.setText(data.terms);

		// buttons:

		int numOfComments = Integer.parseInt(data.numOfComments);
		// With zero comments the start button is shown; otherwise the add button shows the count.
		if (numOfComments == 0) {
			Button btnStartComments = (Button) findViewById(R.id.btn_news_start_comments);
			btnStartComments.setVisibility(View.VISIBLE);
			btnStartComments.setTag(data);
		} else {

			Button btnComments = (Button) findViewById(R.id.btn_news_add_comments);
			btnComments.setVisibility(View.VISIBLE);

			btnComments.setTag(data);
			StringBuilder sb = new StringBuilder();

			// The singular string is used only for exactly one comment, e.g. 1 gives "1 " plus the
			// singular word, while 5 uses the plural word.
			btnComments.setText(1 == numOfComments ? sb.append(numOfComments).append(' ').append(getString(R.string.newsfeed_add_comments_comennt)).toString() : sb
					.append(numOfComments).append(' ').append(getString(R.string.newsfeed_add_comments_comennts)).toString());

		}

		// poll
        Button btnVote = (Button) findViewById(R.id.btn_poll_vote);
        
        // Kept as a double so the later division is not integer division: votes 1 of 3 gives
        // 33.33…, not 0.
        double totalVotes = 0;
        
        for (int i = 0; i < data.answers.size(); i++) {
            totalVotes += Integer.parseInt(data.answers.get(i).votes);
        }
        
        // Cleared first so a reload after voting or editing does not stack new rows on old ones.
        // It also keeps child indexes equal to answer indexes, which onVoteClick relies on.
        pollsQuestionsContainer.removeAllViews();
        
        if (!data.hasVoted) {
            // Buttons are added in the same order as data.answers, so a button's position in the
            // container is its answer index.
            for (int i = 0; i < data.answers.size(); i++) {
            	Button b = answerButton(data.answers.get(i), i);
                pollsQuestionsContainer.addView(b);
            }
            
        } else {
            
            // Once voted, the vote button is hidden and each answer shows a proportional bar
            // instead.
            btnVote.setVisibility(View.INVISIBLE);
            
            for (int i = 0; i < data.answers.size(); i++) {
                NewsItem.PollAnswerItem ans = data.answers.get(i);
                
                View pollBar = LayoutInflater.from(this).inflate(R.layout.poll_bar_layout, null);
                
                TextView answerText = (TextView) pollBar.findViewById(R.id.answer_text);
                View answerBar = pollBar.findViewById(R.id.poll_bar);
                TextView percentText = (TextView) pollBar.findViewById(R.id.poll_percent);
                
                DecimalFormat df = new DecimalFormat("#.#");
                
                double percents = 0;

                // With no votes at all, every answer stays at 0% instead of dividing by zero.
                if (totalVotes != 0) {
                    percents = (Integer.parseInt(ans.votes) / totalVotes) * 100;
                }
                
                answerText.setText(ans.answerText);
                
                ViewGroup.LayoutParams layoutParams = answerBar.getLayoutParams();
                // Bar width is the share of a 300 unit maximum; with votes 3 and 1, totalVotes is
                // 4, so the first answer gets 75%, a width of 225 and the text "75%".
                layoutParams.width = (int) ((percents / 100) * 300);
                
                // The "#.#" pattern keeps at most one decimal, so 33.333 shows as "33.3%" and 75.0
                // as "75%".
                percentText.setText(df.format(percents) + "%");
                
                pollsQuestionsContainer.addView(pollBar);
            }
        }
	}
	
    /**
     * The answer button the user last tapped, and the one onVoteClick looks up. It is null until a
     * button is tapped.
     */
    View prvAnswer = null;
    
	/**
	 * Builds one styled answer button whose click listener gives single selection: it deselects
	 * the previously tapped button, toggles the tapped one and records it in prvAnswer.
	 */
	private Button answerButton(NewsItem.PollAnswerItem answerItem, int index){
		Button button = new Button(this);
		
        button.setBackgroundResource(R.drawable.cell_poll_check);
        button.setText(answerItem.answerText);
        
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        button.setPadding(30,0,0,0);
        
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prvAnswer != null) {
                    prvAnswer.setSelected(false);
                }
                
                v.setSelected(!v.isSelected());
                prvAnswer = v;
            }
        });

		return button;
	}
	
    public void onVoteClick(View view) {
    	// indexOfChild returns -1 when prvAnswer is null or not in the container, which leads to
    	// the "select an option" alert.
    	int answerIndex = ((ViewGroup)findViewById(R.id.main_polls_container)).indexOfChild(prvAnswer);
    	
        if (answerIndex != -1){
            
            if (Utils.dataConnection(this)) {
                
                // Valid because the container's children were added in the order of data.answers.
                final NewsItem.PollAnswerItem answerItem = data.answers.get(answerIndex);
                RequestParams parameters = new RequestParams();
             
                parameters.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
                parameters.put("newspollid", String.valueOf(data.articleId));
                parameters.put("answerid", answerItem.answerId);
                parameters.put("typeid", String.valueOf(data.type));
                
                LoadingView.showLoading(this, true);
                
                RequestManager.post(FiTConfig.g_addnewspollvote_url, parameters, new AsyncHttpResponseHandler() {
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        LoadingView.dismissLoading();
                        try {
                            JSONObject response = new JSONObject(new String(responseBody));
                            // Any reply other than "OK" (case ignored) shows the server's
                            // description text; a successful vote reloads with forceLoad so the
                            // results view replaces the buttons.
                            if (response.getString("response").equalsIgnoreCase("OK")) {
                                getActivityData(true);
                            } else {
                                Utils.simpleAlert(mContext, response.getString("description"));
                            }
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        LoadingView.dismissLoading();
                        Utils.simpleAlert(mContext, mContext.getString(R.string.vc_newspoll_txt_failedtoregistervote));
                    }
                });
                
            } else {
                Utils.simpleAlert(this, getString(R.string.offlineerror));
            }
        }else{
            Utils.simpleAlert(this, getString(R.string.vc_newspoll_txt_selectoption));
        }
    }

	public void onStartCommentsClick(View view) {

		startCommenstActivity(data);

	}

	/**
	 * Hands the item over through the static FiTState.newsItem, the same channel this screen reads
	 * in onCreate, and passes the delete permission on unchanged.
	 */
	private void startCommenstActivity(NewsItem newitem) {

		FiTState.newsItem = newitem;

		Intent intent = new Intent(this, CommentsActivity.class);
		intent.putExtra("deletepermissions", canDelete);
		startActivity(intent);
	}

	public void onAddCommentsClick(View view) {
		startCommenstActivity(data);
	}

	/**
	 * Sends the poll id, title, body and answers to the edit screen. The answers are packed as a
	 * JSON array string of objects with answerid and answertext; an answer that fails to serialize
	 * is skipped.
	 */
	public void onEditPoll(View view) {
		Intent intent = new Intent(this, EditForumPollActivity.class);
		
		intent.putExtra("pollid", data.articleId);
		intent.putExtra("title", data.title);
		intent.putExtra("body", data.body);
		
		JSONArray array = new JSONArray();
		
		for (NewsItem.PollAnswerItem _answer : data.answers) {
			JSONObject jo = new JSONObject();
			
			try {
				jo.put("answerid", _answer.answerId);
				jo.put("answertext", _answer.answerText);
				array.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		intent.putExtra("answers", array.toString());
		
		// Started for a result so that onActivityResult can reload the poll after a successful
		// edit.
		startActivityForResult(intent, EDIT_POLL);
	}

	public void onRemove(View view) {
		Utils.customAlert(this, getString(R.string.areyousureyouwantotdeletethispoll), getString(R.string.ok),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed for either button, and only the positive button goes on
				// to delete.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					deletePoll();
				}
			}
		});
	}

	/**
	 * Posts the session, type and article id to the delete URL, provided a data connection is
	 * reported. It shows a loading view until the server answers and alerts on failure or a non-OK
	 * reply.
	 */
	private void deletePoll() {

		if (Utils.dataConnection(this)) {
			RequestParams parameters = new RequestParams();

			parameters.put("sessionid", SessionManager.getInstance().getDefaultSessionID());
			parameters.put("typeid", String.valueOf(data.type));
			parameters.put("articleid", String.valueOf(data.articleId));

			LoadingView.showLoading(this, true);

			RequestManager.post(FiTConfig.g_deletenewsitem_url, parameters, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					LoadingView.dismissLoading();
					try {
						JSONObject response = new JSONObject(new String(responseBody));
						if (response.getString("response").equalsIgnoreCase("OK")) {
							 // The poll is gone once the server accepts the delete: the screen closes.
							 finish();
						} else {
							Utils.simpleAlert(mContext, response.getString("description"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LoadingView.dismissLoading();
					Utils.simpleAlert(mContext, mContext.getString(R.string.vc_comments_txt_deleteitemfail));
				}
			});

		} else {
			Utils.simpleAlert(this, getString(R.string.offlineerror));
		}

	}

	

	/**
	 * Receives LoadManager's broadcasts for loaded URLs while the screen is resumed.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("loadmanagerloadeddata")) {

				// The loading view is dismissed for any loader broadcast, before the URL is
				// checked.
				LoadingView.dismissLoading();

				String loadedurl = intent.getStringExtra("url");

				// Only the response to this screen's current request is parsed; broadcasts for
				// other URLs are ignored apart from the dismissal above.
				if (loadedurl.equals(requestUrl)) {
					String loadeddata = intent.getStringExtra("data");
					if (loadeddata != null) {
						try {
							dataLoaded(loadeddata);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (FiTWrongServerResponce e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
	};
}

/*
 * Turns a list of JSON feed items into list rows and sends row taps back to the hosting
 * NewsfeedActivity. getView works in one of two modes, picked by the activity's currentState. The
 * forum state uses one generic row layout and reads the item's "type" as a string. Any other state
 * parses "type" as a number and inflates a layout specific to that type. Each call inflates a new
 * row and ignores convertView, so the holder classes only gather view references for the length of
 * one call. Taps call articleSelected, playBtnPressed, viewManager or, through commentPressed,
 * startCommentsActivity with the row's position.
 */
package com.bridatro.fitepl1213.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.NewsfeedActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter whose rows are JSON objects. The context it is built with must be a NewsfeedActivity,
 * because the constructor casts it to one.
 */
public class NewsFeedAdapter extends ArrayAdapter<JSONObject>{
    /**
     * Uses the activity's canonical name, so log lines from here show under the activity's tag.
     */
    private static final String TAG = NewsfeedActivity.class.getCanonicalName();
    /**
     * Static, so it is shared by every adapter instance. It is returned unchanged for each type 7
     * row, which means every advert row in the list is this same View object.
     */
    private static View adView;
    /**
     * Starts false. Until it is true, a type 7 row falls through to the empty placeholder view in
     * getView.
     */
    private static boolean advertReady = false;


    /**
     * Indexed by the position that getView receives. It is the same list passed to the superclass,
     * so both see the same items and count.
     */
    private ArrayList<JSONObject> newsItems;
    /**
     * Used to inflate layouts, to look up strings and to build the empty placeholder view.
     */
    private Context c;
    private LayoutInflater li;

    /**
     * The same object as c, cast to NewsfeedActivity. Its currentState picks the row mode, and it
     * receives every click callback.
     */
    private NewsfeedActivity nfa;


    /**
     * The resource id is only passed to the superclass. getView never uses it, because it inflates
     * its own layouts for each type. A context that is not a NewsfeedActivity makes the cast below
     * throw ClassCastException.
     */
    public NewsFeedAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
        super(context, resource, objects);
        this.c = context;
        li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.newsItems = objects;
        nfa = (NewsfeedActivity) context;
    }

    /**
     * Builds the row for one position. In the non-forum mode the numeric type picks the branch: 1
     * RSS, 3 featured, 4 banner, 5 image, 6 video, 8 tweet, 7 advert. The forum mode instead
     * switches on the type string. Every listener captures the final position, so a tap always
     * reports the index the row was built for.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every matched branch below replaces this with a freshly inflated row. The empty view is
        // returned only when the numeric type matches no branch, including type 7 before an advert
        // is ready.
        View view = new View(c);
        // Only the forum state takes the generic-layout path in the else branch. Every other state
        // uses the type-specific layouts.
        if (nfa.currentState != NewsfeedActivity.NewsFeedStates.eForum) {
            JSONObject newsItem = newsItems.get(position);
            // optString gives "" for a missing key, so an item with no "type", or a non-numeric
            // one, makes Integer.valueOf throw NumberFormatException.
            int newsType = Integer.valueOf(newsItem.optString("type"));
            if (newsType == 1) {
                final RssArticleViewItem item;
                // With a non-null root, inflate attaches the layout to that root and returns the
                // root. So view is the new RelativeLayout wrapping the row, and the later
                // findViewById calls search inside it. The parent passed to getView is not used.
                view = li.inflate(R.layout.l_newsfeed_rssarticle_layout, new RelativeLayout(c));
                item = new RssArticleViewItem();
                item.articleLayout = (LinearLayout) view.findViewById(R.id.rssContentLayout);
                // Tapping the content area opens the article at this row's position.
                item.articleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nfa.articleSelected(position);
                    }
                });
                item.articleImage = (ImageView) view.findViewById(R.id.rssContentImg);
                item.articleTitle = (TextView) view.findViewById(R.id.rssArticleTitle);
                item.articleDate = (TextView) view.findViewById(R.id.rssArticleDate);
                item.articleSource = (TextView) view.findViewById(R.id.rssArticleSource);
                item.commentBtn = (Button) view.findViewById(R.id.btn_rssarticle_comment);
                // Stores the position as the button's tag. The listener reads it back and casts it
                // to int before passing it to commentPressed. The same pattern is used for every
                // comment button below.
                item.commentBtn.setTag(position);
                item.commentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int) v.getTag();
                        commentPressed(i);
                    }
                });
                item.commentsBtn = (Button) view.findViewById(R.id.btn_rssarticle_comments);
                item.commentsBtn.setTag(position);
                item.commentsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int) v.getTag();
                        commentPressed(i);
                    }
                });
                // The "" default means Picasso is only called with a non-empty URL. Picasso
                // rejects an empty path with IllegalArgumentException.
                String imageUrl = newsItem.optString("image", "");
                if (imageUrl.length() > 0) {
                    Picasso.get().load(imageUrl).into(item.articleImage);
                }
                item.articleTitle.setText(newsItem.optString("title"));
                item.articleDate.setText(newsItem.optString("created"));
                item.articleSource.setText(newsItem.optString("source"));

                // A missing count defaults to 0. Exactly one of the two buttons is shown: with 0
                // comments, the button that starts a comment; with any positive count, the button
                // that lists comments.
                int comNum = newsItem.optInt("comments",0);
                item.commentBtn.setVisibility(comNum > 0 ? View.GONE : View.VISIBLE);
                item.commentsBtn.setVisibility(comNum > 0 ? View.VISIBLE : View.GONE);
                if (comNum > 0) {
                    // Fills the count and a plural suffix into the commentsformat string. For
                    // example, 3 comments gives (3, plural string), while 1 comment gives (1, "")
                    // so no suffix is added.
                    item.commentsBtn.setText(String.format(c.getString(R.string.commentsformat), comNum, comNum > 1 ? c.getString(R.string.plural) : ""));
                }
            } else if (newsType == 3) {
                final FeatureArticleViewItem item;
                view = li.inflate(R.layout.l_newsfeed_featuredarticle_layout, new RelativeLayout(c));
                item = new FeatureArticleViewItem();
                item.articleLayout = (RelativeLayout) view.findViewById(R.id.featureContentLayout);
                item.articleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        nfa.articleSelected(position);
                    }
                });
                item.articleImage = (ImageView) view.findViewById(R.id.featureContentImg);
                item.articleTitle = (TextView) view.findViewById(R.id.featureArticleTitle);
                item.articleDate = (TextView) view.findViewById(R.id.featureArticleDate);
                item.commentBtn = (Button) view.findViewById(R.id.btn_featurearticle_comment);
                item.commentBtn.setTag(position);
                item.commentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int) v.getTag();
                        commentPressed(i);
                    }
                });
                item.commentsBtn = (Button) view.findViewById(R.id.btn_featurearticle_comments);
                item.commentsBtn.setTag(position);
                item.commentsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int) v.getTag();
                        commentPressed(i);
                    }
                });
                // optString without a default still returns "" for a missing key, so this length
                // check also guards the Picasso call.
                if (newsItem.optString("image").length() > 0) {
                    Picasso.get().load(newsItem.optString("image")).into(item.articleImage);
                }
                item.articleTitle.setText(newsItem.optString("title"));
                item.articleDate.setText(newsItem.optString("created"));

                int comNum = newsItem.optInt("comments",0);
                item.commentBtn.setVisibility(comNum > 0 ? View.GONE : View.VISIBLE);
                item.commentsBtn.setVisibility(comNum > 0 ? View.VISIBLE : View.GONE);
                if (comNum > 0) {
                    item.commentsBtn.setText(String.format(c.getString(R.string.commentsformat), comNum, comNum > 1 ? c.getString(R.string.plural) : ""));
                }
            } else if (newsType == 4) {
                final BannerArticleViewItem item;
                view = li.inflate(R.layout.l_newsfeed_bannerarticle_layout, new RelativeLayout(c));
                item = new BannerArticleViewItem();
                item.articleImage = (ImageView) view.findViewById(R.id.bannerContentImg);
                item.articleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        nfa.articleSelected(position);
                    }
                });
                if (newsItem.optString("image").length() > 0) {
                    Picasso.get().load(newsItem.optString("image")).into(item.articleImage);
                }
            } else if (newsType == 5) {
                final ImageArticleViewItem item;
                view = li.inflate(R.layout.l_newsfeed_imagearticle_layout, new RelativeLayout(c));
                item = new ImageArticleViewItem();
                item.articleImage = (ImageView) view.findViewById(R.id.imageContentImg);
                item.articleImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        nfa.articleSelected(position);
                    }
                });
                if (newsItem.optString("image").length() > 0) {
                    Picasso.get().load(newsItem.optString("image")).into(item.articleImage);
                }
            } else if (newsType == 6) {
                final VideoArticleViewItem item;
                view = li.inflate(R.layout.l_newsfeed_videoarticle_layout, new RelativeLayout(c));
                item = new VideoArticleViewItem();
                item.articleImage = (ImageView) view.findViewById(R.id.videoContentImg);
                item.articleTitle = (TextView) view.findViewById(R.id.videoArticleTitle);
                item.articleDate = (TextView) view.findViewById(R.id.videoArticleDate);
                item.playBtn = (ImageButton) view.findViewById(R.id.articleVideoPlayBtn);
                item.playBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        nfa.playBtnPressed(position);
                    }
                });
                item.commentBtn = (Button) view.findViewById(R.id.btn_videoarticle_comment);
                item.commentBtn.setTag(position);
                item.commentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int) v.getTag();
                        commentPressed(i);
                    }
                });
                item.commentsBtn = (Button) view.findViewById(R.id.btn_videoarticle_comments);
                item.commentsBtn.setTag(position);
                item.commentsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int) v.getTag();
                        commentPressed(i);
                    }
                });
                // There is no length check here. An empty or missing "image" reaches Picasso,
                // which throws IllegalArgumentException. The exception is logged at verbose level
                // and the row keeps its layout's default image.
                try {
                    Picasso.get().load(newsItem.optString("image")).into(item.articleImage);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "Couldn't load article image, path was empty");
                }
                item.articleTitle.setText(newsItem.optString("title"));
                item.articleDate.setText(newsItem.optString("created"));


                int comNum = newsItem.optInt("comments",0);
                item.commentBtn.setVisibility(comNum > 0 ? View.GONE : View.VISIBLE);
                item.commentsBtn.setVisibility(comNum > 0 ? View.VISIBLE : View.GONE);
                if (comNum > 0) {
                    item.commentsBtn.setText(String.format(c.getString(R.string.commentsformat), comNum, comNum > 1 ? c.getString(R.string.plural) : ""));
                }
            } else if (newsType == 8) {
                final TwitterArticleViewItem item;
                view = li.inflate(R.layout.l_newsfeed_twitterarticle_layout, new RelativeLayout(c));
                item = new TwitterArticleViewItem();
                item.tweetIcon = (ImageView) view.findViewById(R.id.twitterContentImg);
                item.tweetName = (TextView) view.findViewById(R.id.twitterArticleTitle);
                item.tweetAddress = (TextView) view.findViewById(R.id.twitterArticleSource);
                item.tweetBody = (TextView) view.findViewById(R.id.twitterArticleBody);
                item.tweetDate = (TextView) view.findViewById(R.id.twitterArticleDate);
                item.commentBtn = (Button) view.findViewById(R.id.btn_twitterarticle_comment);
                item.commentBtn.setTag(position);
                item.commentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int) v.getTag();
                        commentPressed(i);
                    }
                });
                item.commentsBtn = (Button) view.findViewById(R.id.btn_twitterarticle_comments);
                item.commentsBtn.setTag(position);
                item.commentsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = (int) v.getTag();
                        commentPressed(i);
                    }
                });
                item.tweetDate.setText(newsItem.optString("created"));

                int comNum = newsItem.optInt("comments",0);
                item.commentBtn.setVisibility(comNum > 0 ? View.GONE : View.VISIBLE);
                item.commentsBtn.setVisibility(comNum > 0 ? View.VISIBLE : View.GONE);
                if (comNum > 0) {
                    item.commentsBtn.setText(String.format(c.getString(R.string.commentsformat), comNum, comNum > 1 ? c.getString(R.string.plural) : ""));
                }

                // A match-event hashtag turns the tweet into an event entry with its own icon and title
                String articleBody = newsItem.optString("body");
                // Comparing the lowercased body with a lowercased tag makes detection
                // case-insensitive. Tags are checked in this chain's order and only the first
                // match applies. For example, a body with both "#Goal" and "#Assist" becomes a
                // goal entry: only "#Goal" is removed, and "#Assist" stays in the text. Matching
                // is by substring, so a tag still matches when more letters follow it.
                String lowercaseBody = articleBody.toLowerCase();
                // An empty name after the scan means no event tag matched. The code below uses
                // this as the flag to show a plain tweet.
                String newName = "";
                // The default Twitter profile picture, kept when no tag matches.
                int image = R.drawable.fit_newsfeed_profilepic_twitter;
                if (lowercaseBody.contains("#KickOff".toLowerCase())) {
                    newName = c.getString(R.string.kickoff);
                    image = R.drawable.md_kickoff_icon;
                    // The "(?i)" flag makes replaceAll remove every occurrence of the tag in any
                    // letter case, not only the first. Each branch below strips its own tag the
                    // same way.
                    articleBody = articleBody.replaceAll("(?i)#KickOff","");
                } else if (lowercaseBody.contains("#Goal".toLowerCase())) {
                    newName = c.getString(R.string.goal);
                    image = R.drawable.md_goal_icon;
                    articleBody = articleBody.replaceAll("(?i)#Goal","");
                } else if (lowercaseBody.contains("#Pen".toLowerCase())) {
                    newName = c.getString(R.string.penalty);
                    image = R.drawable.md_penalty_icon;
                    articleBody = articleBody.replaceAll("(?i)#Pen","");
                } else if (lowercaseBody.contains("#Sub".toLowerCase())) {
                    newName = c.getString(R.string.substitution);
                    image = R.drawable.md_substitute_icon;
                    articleBody = articleBody.replaceAll("(?i)#Sub","");
                } else if (lowercaseBody.contains("#Booked".toLowerCase())) {
                    newName = c.getString(R.string.yellowcard);
                    image = R.drawable.md_yellowcard_icon;
                    articleBody = articleBody.replaceAll("(?i)#Booked","");
                } else if (lowercaseBody.contains("#SentOff".toLowerCase())) {
                    newName = c.getString(R.string.sentoff);
                    image = R.drawable.md_redcard_icon;
                    articleBody = articleBody.replaceAll("(?i)#SentOff","");
                } else if (lowercaseBody.contains("#HT".toLowerCase())) {
                    newName = c.getString(R.string.halftime);
                    image = R.drawable.md_halftime_icon;
                    articleBody = articleBody.replaceAll("(?i)#HT","");
                } else if (lowercaseBody.contains("#FT".toLowerCase())) {
                    newName = c.getString(R.string.fulltime);
                    image = R.drawable.md_fulltime_icon;
                    articleBody = articleBody.replaceAll("(?i)#FT","");
                } else if (lowercaseBody.contains("#Woodwork".toLowerCase())) {
                    newName = c.getString(R.string.hitthepost);
                    image = R.drawable.md_woodwork_icon;
                    articleBody = articleBody.replaceAll("(?i)#Woodwork","");
                } else if (lowercaseBody.contains("#Save".toLowerCase())) {
                    newName = c.getString(R.string.save);
                    image = R.drawable.md_saved_icon;
                    articleBody = articleBody.replaceAll("(?i)#Save","");
                } else if (lowercaseBody.contains("#Chance".toLowerCase())) {
                    newName = c.getString(R.string.chance);
                    image = R.drawable.md_chance_icon;
                    articleBody = articleBody.replaceAll("(?i)#Chance","");
                } else if (lowercaseBody.contains("#Injury".toLowerCase())) {
                    newName = c.getString(R.string.injury);
                    image = R.drawable.md_injury_icon;
                    articleBody = articleBody.replaceAll("(?i)#Injury","");
                } else if (lowercaseBody.contains("#Assist".toLowerCase())) {
                    newName = c.getString(R.string.assist);
                    image = R.drawable.md_assist_icon;
                    articleBody = articleBody.replaceAll("(?i)#Assist","");
                }
                // The icon is always set: the event icon if a tag matched, otherwise the default
                // set above.
                item.tweetIcon.setImageResource(image);
                // With no tag, the row shows the unchanged body under the fixed Twitter name and
                // handle strings. With a tag, it shows the body with the tag removed, the event
                // name followed by "!", and an empty handle.
                if (newName.length() == 0) {
                    item.tweetBody.setText(newsItem.optString("body"));
                    item.tweetName.setText(c.getString(R.string.twitterName));
                    item.tweetAddress.setText(c.getString(R.string.twitterHandle));
                } else {
                    item.tweetBody.setText(articleBody);
                    item.tweetName.setText(String.format("%s!", newName));
                    item.tweetAddress.setText("");
                }
            } else if ((newsType == 7) && (advertReady)) {
                view = adView;
            }
        } else {
            // In the forum mode every item uses this one layout. The type switch below only
            // decides which parts of it are filled.
            view = li.inflate(R.layout.item_of_newfeed, new RelativeLayout(c));
            final JSONObject current = newsItems.get(position);
            // Tapping the main area opens the article for any type, including types the switch
            // below does not handle.
            LinearLayout clickArea = (LinearLayout) view.findViewById(R.id.articleClickArea);
            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nfa.articleSelected(position);
                }
            });

            final ViewHolderItem item = new ViewHolderItem();
            item.articleImage = (ImageView) view.findViewById(R.id.img_newsfeed_manager_photo);
            // Tapping the image asks the activity to show the manager for this row. A
            // FiTWrongServerResponce is only printed, and the row stays as it is.
            item.articleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        nfa.viewManager(position);
                    } catch (FiTWrongServerResponce fiTWrongServerResponce) {
                        fiTWrongServerResponce.printStackTrace();
                    }
                }
            });
            item.articleTitle = (TextView) view.findViewById(R.id.text_newsfeed_title);
            item.articleDate = (TextView) view.findViewById(R.id.text_newsfeed_created_time);
            item.articleBody = (TextView) view.findViewById(R.id.text_newsfeed_description);
            item.commentBtn = (Button) view.findViewById(R.id.btn_newsfeed_start_comments);
            item.commentsBtn = (Button) view.findViewById(R.id.btn_newsfeed_add_comments);

            // "1", "6" and "7" share one setup: title, date and comment buttons. Within that
            // group, "6" and "7" get fixed drawable backgrounds and only "1" loads the item's own
            // image. Types outside "1", "5", "6", "7" and "8" leave the layout with only the two
            // click handlers set.
            switch (current.optString("type")) {
                case "1":
                case "6":
                case "7":
                    switch (current.optString("type")) {
                        case "6":
                        case "9":
                            item.articleImage.setBackgroundResource(R.drawable.fit_newsfeed_profilepic_topic);
                            break;
                        case "7":
                            item.articleImage.setBackgroundResource(R.drawable.fit_newsfeed_profilepic_poll);
                            break;
                        default:
                            if (current.optString("image").length() > 0) {
                                Picasso.get().load(current.optString("image")).into(item.articleImage);
                            }
                    }
                    item.articleTitle.setText(current.optString("title"));
                    item.articleDate.setText(current.optString("created"));
                    item.commentsBtn.setTag(position);
                    item.commentsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int i = (int) v.getTag();
                            commentPressed(i);
                        }
                    });
                    item.commentBtn.setTag(position);
                    item.commentBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int i = (int) v.getTag();
                            commentPressed(i);
                        }
                    });

                    // Unlike the optInt used in the other mode, this parse throws
                    // NumberFormatException when "comments" is missing (optString gives "") or not
                    // numeric. Only one button is made visible here; the other keeps whatever
                    // visibility the layout gives it.
                    int comNumBig = Integer.parseInt(current.optString("comments"));
                    if (comNumBig > 0) {
                        item.commentsBtn.setVisibility(View.VISIBLE);
                        item.commentsBtn.setText(String.format(c.getString(R.string.commentsformat), comNumBig, comNumBig > 1 ? c.getString(R.string.plural) : ""));
                    } else {
                        item.commentBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                // Shows title, body and image but sets no date and wires neither comment button.
                case "5":
                    item.articleTitle.setText(current.optString("title"));
                    item.articleBody.setVisibility(View.VISIBLE);
                    item.articleBody.setText(current.optString("body"));
                    if (current.optString("image").length() > 0) {
                        Picasso.get().load(current.optString("image")).into(item.articleImage);
                    }
                    break;
                // Tweets in this mode use the fixed Twitter picture, hide the title and show the
                // body text instead.
                case "8":
                    item.articleImage.setBackgroundResource(R.drawable.fit_newsfeed_profilepic_twitter);
                    item.articleTitle.setVisibility(View.GONE);
                    item.articleDate.setText(current.optString("created"));
                    item.articleBody.setVisibility(View.VISIBLE);
                    item.articleBody.setText(current.optString("body"));
                    item.commentsBtn.setTag(position);
                    item.commentsBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int i = (int) v.getTag();
                            commentPressed(i);
                        }
                    });
                    item.commentBtn.setTag(position);
                    item.commentBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int i = (int) v.getTag();
                            commentPressed(i);
                        }
                    });
                    // Parsed the same way as for the types above, so a missing or non-numeric
                    // count throws here as well.
                    int commentsNumTwitter = Integer.parseInt(current.optString("comments"));
                    if (commentsNumTwitter > 0) {
                        item.commentsBtn.setVisibility(View.VISIBLE);
                        item.commentsBtn.setText(String.format(c.getString(R.string.commentsformat), commentsNumTwitter, commentsNumTwitter > 1 ? c.getString(R.string.plural) : ""));
                    } else {
                        item.commentBtn.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }

        // Either an inflated row, the shared advert view, or the empty placeholder created at the
        // start of the method.
        return view;
    }

    /**
     * Every comment button in both modes ends here with its row position. The activity opens the
     * comments for that position. A FiTWrongServerResponce is printed and nothing else happens, so
     * a failed tap leaves the list unchanged.
     */
    private void commentPressed(int pos) {
        try {
            nfa.startCommentsActivity(pos);
        } catch (FiTWrongServerResponce fiTWrongServerResponce) {
            fiTWrongServerResponce.printStackTrace();
        }
    }


    /**
     * Holds the generic forum row's views for one getView call. It is never attached to the view
     * as a tag, so each call builds a new one.
     */
    private static class ViewHolderItem {
        ImageView articleImage;
        TextView articleTitle;
        TextView articleDate;
        TextView articleBody;
        Button commentsBtn;
        Button commentBtn;
    }

    /**
     * Views of an RSS row, including the source text that the featured row lacks.
     */
    private static class RssArticleViewItem {
        LinearLayout articleLayout;
        ImageView articleImage;
        TextView articleTitle;
        TextView articleDate;
        TextView articleSource;
        Button commentsBtn;
        Button commentBtn;
    }

    /**
     * Views of a featured row. Its click area is a RelativeLayout, unlike the LinearLayout in the
     * RSS row.
     */
    private static class FeatureArticleViewItem {
        RelativeLayout articleLayout;
        ImageView articleImage;
        TextView articleTitle;
        TextView articleDate;
        Button commentsBtn;
        Button commentBtn;
    }

    /**
     * A banner row only needs its image, since tapping the image opens the article.
     */
    private static class BannerArticleViewItem {
        ImageView articleImage;
    }

    /**
     * An image row, like a banner row, only holds the image that also takes the tap.
     */
    private static class ImageArticleViewItem {
        ImageView articleImage;
    }

    /**
     * Views of a video row. playBtn routes to playBtnPressed rather than articleSelected.
     */
    private static class VideoArticleViewItem {
        ImageView articleImage;
        TextView articleTitle;
        TextView articleDate;
        ImageButton playBtn;
        Button commentsBtn;
        Button commentBtn;
    }

    /**
     * Views of a tweet row. Name, handle and icon are replaced by event values when the body
     * contains a match-event hashtag.
     */
    private static class TwitterArticleViewItem {
        ImageView tweetIcon;
        TextView tweetName;
        TextView tweetAddress;
        TextView tweetBody;
        TextView tweetDate;
        Button commentsBtn;
        Button commentBtn;
    }
}

/*
 * Binds news feed JSON objects to list rows, choosing images, text and buttons by each item's
 * "type" string, and sends read and comment taps back to the owning NewsfeedActivity by row
 * position. getView inflates a row once and caches its child views in a ViewHolderItem tag. A
 * recycled row is first reset to a blank state and then filled for the current item. Button
 * listeners call readPressed or commentPressed, which pass the position to the activity and log
 * any FiTWrongServerResponce it throws instead of letting it escape the click.
 */
package com.bridatro.fitepl1213.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.ImageDownloader;
import com.bridatro.fitepl1213.activity.NewsfeedActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.webclient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsFeedAdapter extends ArrayAdapter<JSONObject>
{

    /**
     * Uses the activity's canonical name, so messages logged here appear under the same tag as
     * NewsfeedActivity's.
     */
    private static final String TAG = NewsfeedActivity.class.getCanonicalName();

    Context c;
    NewsfeedActivity nfa;
    // ArrayList that it adapts
    ArrayList<JSONObject> newsItems;

    LayoutInflater li;

    /**
     * One downloader is used for every row this adapter binds; each row passes it that row's own
     * image view.
     */
    ImageDownloader id;

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolderItem
    {
        ImageView articleImage;
        TextView  articleTitle;
        TextView  articleDate;
        TextView  articleBody;
        Button    commentBtn;
        Button    commentsBtn;
        Button    readBtn;
        Button    viewBtn;
    }

    public NewsFeedAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> aNewsItems, NewsfeedActivity aNfa)
    {
        super(context, textViewResourceId, aNewsItems);
        c = context;

        li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        newsItems = aNewsItems;

        nfa = aNfa;

        id = new ImageDownloader();
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        ViewHolderItem viewHolder;
        if (convertView == null)
        {
            convertView = li.inflate(R.layout.item_of_newfeed, null);

            viewHolder = new ViewHolderItem();
            viewHolder.articleImage = (ImageView) convertView.findViewById(R.id.img_newsfeed_manager_photo);
            viewHolder.articleTitle = (TextView) convertView.findViewById(R.id.text_newsfeed_title);
            viewHolder.articleDate = (TextView) convertView.findViewById(R.id.text_newsfeed_created_time);
            viewHolder.articleBody = (TextView) convertView.findViewById(R.id.text_newsfeed_description);
            viewHolder.commentBtn = (Button) convertView.findViewById(R.id.btn_newsfeed_start_comments);
            viewHolder.commentsBtn = (Button) convertView.findViewById(R.id.btn_newsfeed_add_comments);
            viewHolder.readBtn = (Button) convertView.findViewById(R.id.btn_newsfeed_read);
            viewHolder.viewBtn = (Button) convertView.findViewById(R.id.btn_newsfeed_view);

            convertView.setTag(viewHolder);
        }
        else
        {
            // A recycled row still shows the previous item, so every view is put back to a neutral
            // state. Image and text are cleared, and the title is made visible again because type
            // "8" hides it. Body and all four buttons are hidden, so each branch below only has to
            // turn on what it uses.
            viewHolder = (ViewHolderItem) convertView.getTag();
            viewHolder.articleImage.setImageBitmap(null);
            viewHolder.articleImage.setBackgroundResource(0);
            viewHolder.articleTitle.setText("");
            viewHolder.articleTitle.setVisibility(View.VISIBLE);
            viewHolder.articleDate.setText("");
            viewHolder.articleBody.setText("");
            viewHolder.articleBody.setVisibility(View.GONE);
            viewHolder.commentBtn.setVisibility(View.GONE);
            viewHolder.commentsBtn.setVisibility(View.GONE);
            viewHolder.readBtn.setVisibility(View.GONE);
            viewHolder.viewBtn.setVisibility(View.GONE);
        }

        // Item types other than "1", "5", "6", "7" and "8" match no branch, leaving the row as it
        // was reset or inflated.
        JSONObject newsItem = getItem(pos);
        if (newsItem != null)
        {
            String type = newsItem.optString("type");

            // Articles, topics and polls: type "1" downloads the item's image, "6" shows the topic
            // picture and "7" the poll picture. All three get title, date, a read button and the
            // comment buttons.
            if ( type.equals("1") || type.equals("6") ||type.equals("7"))
            {
                if ( !type.equals("6") && !type.equals("9") ) {
                    if ( !type.equals("7") && !type.equals("7")  ) {
                        id.download(newsItem.optString("image"), viewHolder.articleImage);
                    }
                    else {
                        viewHolder.articleImage.setBackgroundResource(R.drawable.fit_newsfeed_profilepic_poll);
                    }
                }
                else {
                    viewHolder.articleImage.setBackgroundResource(R.drawable.fit_newsfeed_profilepic_topic);
                }
                viewHolder.articleTitle.setText(newsItem.optString("title"));
                viewHolder.articleDate.setText(newsItem.optString("created"));
                viewHolder.readBtn.setVisibility(View.VISIBLE);
                // Listeners are replaced on every bind and capture this call's pos, so a recycled
                // row never reports the position it had before.
                viewHolder.readBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        readPressed(pos);
                    }
                });
                viewHolder.commentsBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        commentPressed(pos);
                    }
                });
                viewHolder.commentBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        commentPressed(pos);
                    }
                });
                // comments must hold a decimal integer string, otherwise parseInt throws
                // NumberFormatException out of getView.
                int comments = Integer.parseInt(newsItem.optString("comments"));
                // When there are comments the count button shows, e.g. 1 gives "1 comment" and 3
                // gives "3 comments"; with none, only the start-comment button shows.
                if (comments > 0)
                {
                    viewHolder.commentsBtn.setVisibility(View.VISIBLE);
                    viewHolder.commentsBtn.setText(String.format("%d comment%s", comments,
                            (comments == 1) ? "" : "s"));
                }
                else
                {
                    viewHolder.commentBtn.setVisibility(View.VISIBLE);
                }
            }
            else if ( type.equals("5") ) {
                viewHolder.articleTitle.setText(newsItem.optString("title"));
                viewHolder.articleBody.setVisibility(View.VISIBLE);
                viewHolder.articleBody.setText(newsItem.optString("body"));
                if ( newsItem.has("applocation") ) {
                    String location = newsItem.optString("applocation");
                    // The view button shows for any applocation except the exact string "none";
                    // when the key is absent the button keeps the visibility it already had.
                    if ( location.length() == 0 || !location.equals("none")) {
                        viewHolder.viewBtn.setVisibility(View.VISIBLE);
                    }
                    else {
                        viewHolder.viewBtn.setVisibility(View.GONE);
                    }
                }
                id.download(newsItem.optString("image"), viewHolder.articleImage);
            }
            else if ( type.equals("8") ) {
                viewHolder.articleImage.setBackgroundResource(R.drawable.fit_newsfeed_profilepic_twitter);
                viewHolder.articleTitle.setVisibility(View.GONE);
                viewHolder.articleDate.setText(newsItem.optString("created"));
                viewHolder.articleBody.setVisibility(View.VISIBLE);
                viewHolder.articleBody.setText(newsItem.optString("body"));
                viewHolder.commentsBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        commentPressed(pos);
                    }
                });
                viewHolder.commentBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        commentPressed(pos);
                    }
                });
                int comments = Integer.parseInt(newsItem.optString("comments"));
                if (comments > 0)
                {
                    viewHolder.commentsBtn.setVisibility(View.VISIBLE);
                    viewHolder.commentsBtn.setText(String.format("%d comment%s", comments,
                            (comments == 1) ? "" : "s"));
                }
                else
                {
                    viewHolder.commentBtn.setVisibility(View.VISIBLE);
                }

            }
        }

        return convertView;
    }

    /**
     * Asks the activity to open the item at pos; a FiTWrongServerResponce is logged at verbose
     * level and dropped, so a bad item does nothing on tap.
     */
    private void readPressed(int pos)
    {
        try
        {
            nfa.readClickedAt(pos);
        }
        catch (FiTWrongServerResponce e)
        {
            Log.v(TAG, "JSON error when parsing news item: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same handling as readPressed, but opens the comments screen for the item at pos.
     */
    private void commentPressed(int pos)
    {
        try
        {
            nfa.startCommentsActivity(pos);
        }
        catch (FiTWrongServerResponce e)
        {
            Log.v(TAG, "JSON error when parsing news item: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}

/*
 * Renders a mini-league banter feed, where each item is a manager's status, a topic or a poll.
 * getView binds a NewsItem to a recycled row, tags each clickable view with that item, and
 * forwards clicks to handlers on the hosting MinileagueBanterActivity, so the adapter works only
 * inside that activity. The item's type decides the title, whether a quoted description shows and
 * which image fills the badge. The comment count decides which of two comment buttons is visible.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.MinileagueBanterActivity;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.NewsItem;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class NewfeedMiniLeagueAdapter extends ArrayAdapter<NewsItem> {
	private Activity c;
	private LayoutInflater li;

	static class ViewHolderItem {
		ImageView badge;
		TextView title;
		TextView desc;
		TextView created;
		Button commentsBtn;
		Button commentBtn;
		LinearLayout articleClickArea;
	}
	public NewfeedMiniLeagueAdapter(Activity activity,List<NewsItem> list) {
		super(activity,R.layout.item_of_newfeed,list);
		this.c=activity;
		this.li= activity.getLayoutInflater();
	}

	@Override
	public View getView(int position,View cView,ViewGroup parent) {
		
		ViewHolderItem vh;
		if(cView==null){
			// With a non-null root and no attach flag, inflate attaches the layout to a new
			// RelativeLayout and returns that wrapper. cView is therefore the wrapper, and the
			// lookups below search inside it.
			cView= li.inflate(R.layout.item_of_newfeed,new RelativeLayout(c));
			vh=new ViewHolderItem();
			vh.articleClickArea=(LinearLayout)cView.findViewById(R.id.articleClickArea);
			vh.badge=(ImageView) cView.findViewById(R.id.img_newsfeed_manager_photo);
			vh.created=(TextView) cView.findViewById(R.id.text_newsfeed_created_time);
			vh.desc=(TextView) cView.findViewById(R.id.text_newsfeed_description);
			vh.title=(TextView) cView.findViewById(R.id.text_newsfeed_title);
			vh.commentBtn=(Button) cView.findViewById(R.id.btn_newsfeed_start_comments);
			vh.commentsBtn=(Button)cView.findViewById(R.id.btn_newsfeed_add_comments);
			cView.setTag(vh);
		}else{
			vh=(ViewHolderItem) cView.getTag();
		}
		final NewsItem item=getItem(position);
		
			if(item!=null){
				vh.created.setText(item.created);
				// The click handlers receive only the clicked view, so each clickable view carries
				// the current item in its tag. Tags and listeners are set again on every bind, so
				// a recycled row points at the right item.
				vh.articleClickArea.setTag(item);
				vh.articleClickArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MinileagueBanterActivity)c).onReadClick(v);
					}
				});
				// Cancels any Picasso load still pending for a recycled row and clears its image,
				// so a previous item's photo cannot show or arrive late on this row.
				Picasso.get().cancelRequest(vh.badge);
				vh.badge.setImageDrawable(null);
				vh.badge.setTag(item);
				vh.badge.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((MinileagueBanterActivity)c).onLoadMngProfile(v);
					}
				});
				vh.commentBtn.setTag(item);
				vh.commentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MinileagueBanterActivity)c).onStartCommentsClick(v);
					}
				});
				vh.commentsBtn.setTag(item);
				vh.commentsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MinileagueBanterActivity)c).onStartCommentsClick(v);
					}
				});
				// The count arrives as a string. Above zero, the labelled comments button shows
				// it; at zero, the plain start-comments button shows instead. Both buttons route
				// to onStartCommentsClick.
				int numOfComments = Integer.parseInt(item.numOfComments);
				if(numOfComments>0){
					vh.commentBtn.setVisibility(View.GONE);
					vh.commentsBtn.setVisibility(View.VISIBLE);
					String commentsFormat=c.getString(R.string.commentsformat);
					// The plural string is added only above one: a count of 1 fills the format
					// with an empty suffix, while 3 fills it with the plural string.
					String commentsTxt = String.format(commentsFormat,numOfComments,numOfComments>1?c.getString(R.string.plural):"");
					vh.commentsBtn.setText(commentsTxt);
				}else{
					vh.commentBtn.setVisibility(View.VISIBLE);
					vh.commentsBtn.setVisibility(View.GONE);
				}

				// Only status items show a quoted comment and the manager's own photo; topics and
				// polls hide the description and use a fixed drawable.
				if(item.type.equals(NewsItem.NewsItemType.USER_TEAM_STATUS)){
					vh.title.setText(String.format("%s %s",item.managerFirstname,item.managerLastname));
					vh.desc.setText(String.format(Locale.getDefault(),c.getString(R.string.quote_placeholder),item.comment));
					vh.desc.setVisibility(View.VISIBLE);
					String resourceToLoadOnView = item.managerImage;
					if(resourceToLoadOnView.length()>0){
						// switch plain-http Facebook image URLs to https
						if(resourceToLoadOnView.startsWith("http://graph.facebook.com")){
							StringBuilder sb=new StringBuilder();
							sb.append(resourceToLoadOnView);
							// Inserting s at index 4, right after the four letters of the scheme,
							// turns http into https and leaves the rest of the string unchanged.
							sb.insert(4,"s");
							resourceToLoadOnView=sb.toString();
						}
						
						// The photo is scaled to 60 by 60 and center-cropped; an empty
						// managerImage uses the blankframe_managerphoto drawable instead.
						Picasso.get().load(resourceToLoadOnView).resize(60,60).centerCrop().into(vh.badge);
					}else{
						
						vh.badge.setImageDrawable(c.getResources().getDrawable(Utils.getResId("blankframe_managerphoto")));
					}
					vh.badge.setVisibility(View.VISIBLE);
				}else if(item.type.equals(NewsItem.NewsItemType.ML_TOPIC_ITEM)){
					vh.title.setText(item.title);
					vh.desc.setText("");
					vh.desc.setVisibility(View.GONE);
					String resName="fit_newsfeed_profilepic_topic";
					vh.badge.setImageDrawable(c.getResources().getDrawable(Utils.getResId(resName)));
					vh.badge.setVisibility(View.VISIBLE);
					
				}else if(item.type.equals(NewsItem.NewsItemType.ML_POLL_ITEM)){
					vh.title.setText(item.title);
					vh.desc.setText("");
					vh.desc.setVisibility(View.GONE);
					String resName="fit_newsfeed_profilepic_poll";
					vh.badge.setImageDrawable(c.getResources().getDrawable(Utils.getResId(resName)));
					vh.badge.setVisibility(View.VISIBLE);
				}
			}
		return cView;
	}
}

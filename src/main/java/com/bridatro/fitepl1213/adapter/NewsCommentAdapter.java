/*
 * Shows the comments on a news item, each with the writer's photo, name, quoted text, time and a
 * coach badge. On each bind, getView first resets the row to a visible report button with edit and
 * remove hidden. It then shows edit and remove for the current user's own comments, and remove for
 * every comment when the adapter was built with canDelete. Each visible action button carries its
 * NewsComment in its tag.
 */
package com.bridatro.fitepl1213.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.model.NewsComment;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class NewsCommentAdapter extends ArrayAdapter<NewsComment> {
	private Context c;
	private LayoutInflater li;
	/**
	 * Set once at construction; when true, every comment row shows the remove button.
	 */
	private boolean canDelete;

	private static class ViewHolderItem{
		ImageView img_comment_head_photo,img_comment_coach_badge;
		TextView text_comments_title,text_comments_description,text_comments_comment_time;
		Button btn_comments_report,btn_comments_edit,btn_comments_remove;
	}
	public NewsCommentAdapter(Activity activity,List<NewsComment> list,boolean canDelete) {
		super(activity,R.layout.item_of_newsfeed_comment,list);
		this.c=activity;
		this.li= (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.canDelete=canDelete;
	}
	@Override
	public View getView(int position,View cView,ViewGroup parent) {
		
		ViewHolderItem vh;
		if(cView==null){
			cView= li.inflate(R.layout.item_of_newsfeed_comment,parent,false);
			vh=new ViewHolderItem();
			vh.img_comment_head_photo=(ImageView) cView.findViewById(R.id.img_comment_head_photo);
			vh.text_comments_title=(TextView) cView.findViewById(R.id.text_comments_title);
			vh.text_comments_description=(TextView) cView.findViewById(R.id.text_comments_description);
			vh.text_comments_comment_time=(TextView) cView.findViewById(R.id.text_comments_comment_time);
			vh.btn_comments_report=(Button) cView.findViewById(R.id.btn_comments_report);
			vh.btn_comments_edit=(Button) cView.findViewById(R.id.btn_comments_edit);
			vh.btn_comments_remove=(Button) cView.findViewById(R.id.btn_comments_remove);
			vh.img_comment_coach_badge=(ImageView) cView.findViewById(R.id.coachBadge);
			cView.setTag(vh);
		}else{
			vh=(ViewHolderItem) cView.getTag();
		}
		NewsComment fitEl=getItem(position);
		if(fitEl!=null){
			
			// A non-empty image path loads through Picasso with the blank frame as placeholder. An
			// empty one first cancels any load left from a recycled row, then sets the blank
			// frame, so an old photo cannot land on this row.
			if(fitEl.managerImage.length()>0){
				Picasso.get().load(fitEl.managerImage).placeholder(R.drawable.blankframe_managerphoto).into(vh.img_comment_head_photo);	
			}else{
				Picasso.get().cancelRequest(vh.img_comment_head_photo);
				vh.img_comment_head_photo.setImageResource(R.drawable.blankframe_managerphoto);
			}
			vh.text_comments_title.setText(String.format(Locale.getDefault(),c.getString(R.string.mgrNameFormat),fitEl.managerFirstname,fitEl.managerLastname));
			vh.text_comments_description.setText(String.format(Locale.getDefault(),c.getString(R.string.quote_placeholder),fitEl.comment));
			vh.text_comments_comment_time.setText(fitEl.created);
			
			// Buttons are reset to the default on every bind, because a recycled row may still
			// show the previous comment's edit or remove buttons.
			vh.btn_comments_report.setVisibility(View.VISIBLE);
			vh.btn_comments_report.setTag(fitEl);
			vh.btn_comments_edit.setVisibility(View.GONE);
			vh.btn_comments_remove.setVisibility(View.GONE);
			vh.img_comment_coach_badge.setVisibility(fitEl.coach?View.VISIBLE:View.GONE);

			// For example, with canDelete true, another user's comment shows report and remove;
			// with canDelete false, one's own comment shows edit and remove but no report.
			if(canDelete){
				vh.btn_comments_remove.setTag(fitEl);
				vh.btn_comments_remove.setVisibility(View.VISIBLE);
			}
			// the author of a comment may edit or remove it instead of reporting it
			if(fitEl.userId==Integer.parseInt(Utils.getCurrentUserId(c))){
				vh.btn_comments_report.setVisibility(View.GONE);
				
				vh.btn_comments_edit.setTag(fitEl);
				vh.btn_comments_edit.setVisibility(View.VISIBLE);
				vh.btn_comments_remove.setTag(fitEl);
				vh.btn_comments_remove.setVisibility(View.VISIBLE);
			}
		}
		return cView;
	}
}

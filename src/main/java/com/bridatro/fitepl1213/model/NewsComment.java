package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment under a news item. Article comments carry "newscommentid", the others "commentid".
 */
public class NewsComment {
	public NewsComment(JSONObject obj) throws FiTWrongServerResponce {
		try {
			commentId = Integer.parseInt(obj.has("newscommentid") ? obj.getString("newscommentid") : obj.getString("commentid"));
			userId = obj.optInt("userid", -1);
			managerFirstname = obj.optString("firstname");
			managerLastname = obj.optString("lastname");
			managerImage = obj.optString("image");
			comment = obj.optString("comment");
			created = obj.optString("created");
			coach = obj.optString("coach").equals("1");
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("NewsComment.NewsComment() wrong json object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("NewsComment.NewsComment() wrong json object format", e);
		}
	}

	public final int commentId;
	public final int userId;
	public final String managerFirstname;
	public final String managerLastname;
	public final String managerImage;
	public final String comment;
	public final String created;
	public final boolean coach;
}

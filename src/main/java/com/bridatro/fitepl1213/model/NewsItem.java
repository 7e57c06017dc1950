package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One newsfeed, forum or mini-league banter item.
 */
public class NewsItem {

	/**
	 * Item kinds in the order of the server's type ids: NEWS_ARTICLE is 1, ML_POLL_ITEM is 10.
	 * toString gives that id, which is what the requests send as "typeid".
	 */
	public enum NewsItemType {
		NEWS_ARTICLE,
		USER_TEAM_STATUS,
		TEAM_TRANSFERS_NEWS,
		H2H_NEWS,
		HELP_ITEM,
		FORUM_ITEM,
		POLL_ITEM,
		TWITTER_ITEM,
		ML_TOPIC_ITEM,
		ML_POLL_ITEM;

		@Override
		public String toString() {
			return String.valueOf(ordinal() + 1);
		}
	}

	public static class PollAnswerItem {
		public final String answerId;
		public final String answerText;
		public final String votes;

		PollAnswerItem(JSONObject obj) throws JSONException {
			answerId = obj.getString("answerid");
			answerText = obj.getString("answertext");
			votes = obj.optString("votes", "0");
		}
	}

	/**
	 * "type" must be a type id from 1 to 10; other keys are optional. A missing userid or
	 * userteamid gives -1, and no "applocation" leaves appLocation null (an item about a team).
	 */
	public NewsItem(JSONObject obj) throws FiTWrongServerResponce {
		try {
			int typeId = Integer.parseInt(obj.getString("type"));
			if (typeId < 1 || typeId > NewsItemType.values().length) {
				throw new FiTWrongServerResponce("NewsItem.NewsItem(): wrong \"type\" - " + typeId);
			}
			type = NewsItemType.values()[typeId - 1];
			articleId = obj.optInt("articleid", -1);
			title = obj.optString("title");
			body = obj.optString("body");
			created = obj.optString("created");
			image = obj.optString("image");
			source = obj.optString("source");
			link = obj.optString("link");
			terms = obj.optString("terms");
			numOfComments = obj.optString("comments", "0");
			userId = obj.optInt("userid", -1);
			userTeamId = obj.optInt("userteamid", -1);
			managerFirstname = obj.optString("firstname");
			managerLastname = obj.optString("lastname");
			managerImage = obj.optString("image");
			comment = obj.optString("comment");
			statement = obj.optString("statement");
			teamName = obj.optString("teamname");
			budgeId = obj.optInt("badgeid", -1);
			webUrl = obj.optString("weburl");
			appLocation = obj.has("applocation") ? AppLocation.valueOf(obj.getString("applocation")) : null;
			hasVoted = obj.optString("hasvoted").equals("1") || obj.optBoolean("hasvoted");

			Date date = null;
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
				date = format.parse(created);
			} catch (ParseException e) {
				// Left null when "created" is not a server date.
			}
			articleDate = date;

			JSONArray jsonAnswers = obj.optJSONArray("answers");
			if (jsonAnswers != null) {
				for (int i = 0; i < jsonAnswers.length(); i++) {
					answers.add(new PollAnswerItem(jsonAnswers.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("NewsItem.NewsItem() wrong json object format", e);
		} catch (IllegalArgumentException e) {
			// Also catches NumberFormatException and an unknown "applocation".
			throw new FiTWrongServerResponce("NewsItem.NewsItem() wrong json object format", e);
		}
	}

	public final NewsItemType type;
	public final int articleId;
	public final String title;
	public final String body;
	public final String created;
	public final Date articleDate;
	public final String image;
	public final String source;
	public final String link;
	public final String terms;
	public final String numOfComments;
	public final int userId;
	public final int userTeamId;
	public final String managerFirstname;
	public final String managerLastname;
	public final String managerImage;
	public final String comment;
	public final String statement;
	public final String teamName;
	public final int budgeId;
	public final String webUrl;
	public final AppLocation appLocation;
	public final boolean hasVoted;
	public final ArrayList<PollAnswerItem> answers = new ArrayList<PollAnswerItem>();
	/**
	 * Filled by the comments screen.
	 */
	public final ArrayList<NewsComment> comments = new ArrayList<NewsComment>();
}

package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.SingletonHolder;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Singleton holding the user team's news, as last loaded.
 */
public class NewsfeedManager implements Resetable {
	private static volatile NewsfeedManager self;
	private ArrayList<NewsItem> news = new ArrayList<NewsItem>();

	private NewsfeedManager() {
		SingletonHolder.getInsatnce().registerSingleton(this);
	}

	public static NewsfeedManager getInsatnce() {
		if (self == null) {
			synchronized (NewsfeedManager.class) {
				if (self == null)
					self = new NewsfeedManager();
			}
		}
		return self;
	}

	/**
	 * Takes a news array, or an object whose "data" holds a "news" array. A bad item is skipped;
	 * a bad document keeps the previous news.
	 */
	public void updateNewsfeed(String json) throws FiTWrongServerResponce {
		try {
			Object root = new JSONTokener(json).nextValue();
			JSONArray jsonNews = (root instanceof JSONArray) ? (JSONArray) root
					: ((JSONObject) root).getJSONObject("data").getJSONArray("news");
			ArrayList<NewsItem> items = new ArrayList<NewsItem>();
			for (int i = 0; i < jsonNews.length(); i++) {
				try {
					items.add(new NewsItem(jsonNews.getJSONObject(i)));
				} catch (FiTWrongServerResponce e) {
					e.printStackTrace();
				}
			}
			news = items;
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("NewsfeedManager.updateNewsfeed() wrong json format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("NewsfeedManager.updateNewsfeed() wrong json format", e);
		}
	}

	public ArrayList<NewsItem> getNews() {
		return news;
	}

	@Override
	public void resetNormal() {
		news = null;
		self = null;
		System.gc();
	}
}

/*
 * Parses a league banter response: a root object whose "data" object holds a "news" array plus
 * "chairman" and "admin" flags. News items are parsed one by one, skipping any that fail, while a
 * malformed root, missing flag or flag value other than 0 or 1 aborts with FiTWrongServerResponce.
 * The result is read through three getters.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MinileagueBanter {
	MinileagueBanter(String jsonString)	throws FiTWrongServerResponce {
		JSONTokener jsonRoot = new JSONTokener(jsonString);
		try{
			this.news = new ArrayList<NewsItem>();
			// The root must be an object containing a "data" object; otherwise a
			// ClassCastException or JSONException is wrapped below.
			JSONObject jsonData = ((JSONObject) jsonRoot.nextValue()).getJSONObject("data");
			// A "news" value that is not an array causes ClassCastException.
			JSONArray jsonArray =  (JSONArray) jsonData.get("news");
			int newsItemsCount = jsonArray.length();
			for (int i = 0; i < newsItemsCount; i++) {
				// Errors for a single item are printed and that item is dropped, so one bad entry
				// does not lose the rest of the list.
				try {
					JSONObject jsonNewsItem = jsonArray.getJSONObject(i);
					news.add(new NewsItem(jsonNewsItem));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			String tmp = jsonData.getString("chairman");
			// "0" gives false and "1" true; another number such as "2" throws, and non-numeric
			// text raises NumberFormatException.
			switch (Integer.parseInt(tmp)) {
	            case 0:
	                isChairman = false;
	                break;
	            case 1:
	                isChairman = true;
	                break;
	            default:
	                throw new FiTWrongServerResponce("MinileagueBanter: wrong value of \"isChairman\" tag - " + tmp);
			}
			
			tmp = jsonData.getString("admin");
			// Same 0/1 rule, read from the "admin" key into isModerator.
			switch (Integer.parseInt(tmp)) {
            case 0:
                isModerator = false;
                break;
            case 1:
                isModerator = true;
                break;
            default:
                throw new FiTWrongServerResponce("MinileagueBanter: wrong value of \"isModerator\" tag - " + tmp);
            }
		}
		catch (JSONException e) {
			throw new FiTWrongServerResponce("MinileagueBanter.MinileagueBanter() get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("MinileagueBanter.MinileagueBanter() get json data in wrong format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("MinileagueBanter.MinileagueBanter() get json data in wrong format", e);
		}
	}

	public ArrayList<NewsItem> getNews() {
		return news;
	}
	public boolean getIsChairman() {
		return isChairman;
	}
	public boolean getIsModerator() {
		return isModerator;
	}
	
	private ArrayList<NewsItem> news;
	private boolean isChairman;
	private boolean isModerator;
}

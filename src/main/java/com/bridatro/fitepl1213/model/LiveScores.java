/*
 * Parses one live-scores response into the owning team's summary for a fixture week, two lists of
 * head-to-head matchups and the week's fixtures. The package-private constructor reads the
 * top-level object, then builds a HeadToHead or HeadToHeadBonus from each array element and hands
 * the fixtures array to Fixtures. JSONException, ClassCastException and NumberFormatException are
 * rethrown as FiTWrongServerResponce, and the nested constructors raise that same type. The inner
 * classes are non-static, so they are created only with an enclosing LiveScores instance.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;
import com.bridatro.fitepl1213.webClient.Wager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LiveScores {
	public final int fixtureWeekId;

	public final int teamId;
	public final String teamName;
	/**
	 * Unlike the other fields it is not final, so it can be replaced after parsing. It defaults to
	 * "0" when the team object has no creditswager key.
	 */
	public String creditsWager;
	public final float value;
	public final int points;
	public final float bank;
	public final int badgeId;
	public final String managerFirstname;
	public final String managerLastname;
	
	public final ArrayList<HeadToHead> headToHeads;
	public final ArrayList<HeadToHeadBonus> headToHeadBonus;
	
	public final Fixtures fixtures; 
	

	/**
	 * Takes the whole response body as text. The top value must be a JSON object; an array or a
	 * bare value makes the cast throw ClassCastException, which is mapped below.
	 */
	LiveScores(String data) throws FiTWrongServerResponce {
		JSONTokener tokener = new JSONTokener(data);
		try {
			Object o;
			JSONObject obj;
			o = tokener.nextValue();
			obj = (JSONObject) o;
			
			fixtureWeekId = Integer.parseInt(obj.getString("fixtureweekid"));
			
			// The team value is read as a string and parsed again, so it works whether it arrives
			// as a nested object or as a string that holds JSON.
			JSONObject jsonObject = new JSONObject(obj.getString("team"));
			teamId = Integer.parseInt(jsonObject.getString("teamid"));
			teamName = jsonObject.getString("name");
			creditsWager = jsonObject.optString("creditswager", "0");
			value = Float.parseFloat(jsonObject.getString("value")); 
			points = Integer.parseInt(jsonObject.getString("points"));
			bank = Float.parseFloat(jsonObject.getString("bank"));
			badgeId = Integer.parseInt(jsonObject.getString("badgeid"));
			managerFirstname = jsonObject.getString("mgrfirstname");
			managerLastname = jsonObject.getString("mgrlastname");
			
			// Each list is sized to its array length up front. An empty array gives an empty list,
			// and a failure on any element aborts the whole parse.
			JSONArray arr = obj.getJSONArray("headtoheads");
			int len = arr.length();
			headToHeads = new ArrayList<HeadToHead>(len);
			for (int i = 0; i < len; i++) {
				JSONObject tempObj =arr.getJSONObject(i);		
				HeadToHead temp = new HeadToHead(tempObj);
				headToHeads.add(temp);
			}
			
			arr = obj.getJSONArray("headtoheadbonus");
			len = arr.length();
			headToHeadBonus = new ArrayList<HeadToHeadBonus>(len);
			for (int i = 0; i < len; i++) {
				JSONObject tempObj =arr.getJSONObject(i);		
				HeadToHeadBonus temp = new HeadToHeadBonus(tempObj);
				headToHeadBonus.add(temp);
			}
			
			// fixtures must be an array, and its element format is checked by Fixtures.
			JSONArray tempArr = obj.getJSONArray("fixtures");
			fixtures = new Fixtures(tempArr);
			
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("LiveScores.LiveScores() get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("LiveScores.LiveScores() get json data in wrong format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("LiveScores.LiveScores() get json data in wrong format", e);
		}
	}
	
	/**
	 * One regular matchup against an opponent, filled from one element of headtoheads. Every field
	 * except creditsWager is final.
	 */
	public class HeadToHead implements LiveScoreHeadToHead{
		public final int id;
		public final int fixtureWeekId;
		public final int teamId;
		public String creditsWager;
		public final int badgeId;
		public final String opponentName;
		public final String opManagerFirstname;
		public final String opManagerLastname;
		public final Wager wager;
		public final int opponentPoints;
		
		@Override
		public int getBadgeId(){
			return badgeId;
		}
		
		@Override
		public int getId(){
			return id;
		}
		
		@Override
		public int getFixtureWeekId() {
			return fixtureWeekId;
		}
		
		@Override
		public String getOpManagerFirstname() {
			return opManagerFirstname;
		}
		
		@Override
		public String getOpManagerLastname() {
			return opManagerLastname;
		}
		
		@Override
		public String getOpponentName() {
			return opponentName;
		}
		
		@Override
		public int getOpponentPoints() {
			return opponentPoints;
		}
		
		@Override
		public int getTeamId() {
			return teamId;
		}
		
		@Override
		public Wager getWager() {
			return wager;
		}
		/**
		 * Not part of LiveScoreHeadToHead, so a caller that holds the interface type must cast to
		 * reach it.
		 */
		public String getCreditsWager() {
			return creditsWager;
		}
		
		/**
		 * Every key except creditswager is required; creditswager falls back to "0".
		 */
		HeadToHead(JSONObject obj) throws FiTWrongServerResponce{
			try {
				String tempStr;
				
				tempStr = obj.getString("headtoheadid");
				id = Integer.parseInt(tempStr);				
				fixtureWeekId = Integer.parseInt(obj.getString("fixtureweekid"));
				teamId = Integer.parseInt(obj.getString("teamid"));
				creditsWager = obj.optString("creditswager", "0");
				badgeId = Integer.parseInt(obj.getString("badgeid"));
				opponentName = obj.getString("name");
				opManagerFirstname = obj.getString("mgrfirstname");
				opManagerLastname = obj.getString("mgrlastname");
				// wager must be one of seven exact strings, from "0.0" to "1.0". The comparison is
				// textual, so "1", "0.10" or "0.3" is rejected even though the number looks valid.
				tempStr = obj.getString("wager");
				if ("0.0".equals(tempStr)) {
					wager = Wager.w_0p0;
				} else if ("0.1".equals(tempStr)) {
					wager = Wager.w_0p1;
				} else if ("0.2".equals(tempStr)) {
					wager = Wager.w_0p2;
				} else if ("0.4".equals(tempStr)) {
					wager = Wager.w_0p4;
				} else if ("0.6".equals(tempStr)) {
					wager = Wager.w_0p6;
				} else if ("0.8".equals(tempStr)) {
					wager = Wager.w_0p8;
				} else if ("1.0".equals(tempStr)) {
					wager = Wager.w_1p0;
				} else {
					// Thrown inside the try, but the catches do not match it, so it leaves the
					// constructor unchanged.
					throw new FiTWrongServerResponce("HeadToHead.HeadToHead() get json data in wrong format: \"wager\" = " + tempStr);
				}
				opponentPoints = Integer.parseInt(obj.getString("opponentpoints"));
				
			} catch (JSONException e) {
				throw new FiTWrongServerResponce("HeadToHead.HeadToHead() wrong json object format", e);
			} catch (NumberFormatException e) {
				throw new FiTWrongServerResponce("HeadToHead.HeadToHead() wrong json object format", e);
			}
		}
	
	}
	
	/**
	 * Bonus matchup filled from one element of headtoheadbonus and identified by
	 * headtoheadbonusid. Apart from the id key, it is parsed the same way as HeadToHead.
	 */
	public class HeadToHeadBonus implements LiveScoreHeadToHead{
		public final int id;
		public final int fixtureWeekId;
		public final int teamId;
		public final int badgeId;
		public String creditsWager;
		public final String opponentName;
		public final String opManagerFirstname;
		public final String opManagerLastname;
		public final Wager wager;
		public final int opponentPoints;
		
		
		@Override
		public int getBadgeId(){
			return badgeId;
		}
		
		@Override
		public int getId(){
			return id;
		}
		
		@Override
		public int getFixtureWeekId() {
			return fixtureWeekId;
		}
		
		@Override
		public String getOpManagerFirstname() {
			return opManagerFirstname;
		}
		
		@Override
		public String getOpManagerLastname() {
			return opManagerLastname;
		}
		
		@Override
		public String getOpponentName() {
			return opponentName;
		}
		
		@Override
		public int getOpponentPoints() {
			return opponentPoints;
		}
		@Override
		public int getTeamId() {
			return teamId;
		}
		
		@Override
		public Wager getWager() {
			return wager;
		}
		/**
		 * Like its HeadToHead counterpart, this getter is outside the shared interface.
		 */
		public String getCreditsWager() {
			return creditsWager;
		}
		
		HeadToHeadBonus(JSONObject obj) throws FiTWrongServerResponce{
			try {
				String tempStr;
				
				tempStr = obj.getString("headtoheadbonusid");
				id = Integer.parseInt(tempStr);				
				fixtureWeekId = Integer.parseInt(obj.getString("fixtureweekid"));
				teamId = Integer.parseInt(obj.getString("teamid"));
				badgeId = Integer.parseInt(obj.getString("badgeid"));
				creditsWager = obj.optString("creditswager", "0");
				opponentName = obj.getString("name");
				opManagerFirstname = obj.getString("mgrfirstname");
				opManagerLastname = obj.getString("mgrlastname");
				// Uses the same seven-string wager table. An unmatched value throws
				// FiTWrongServerResponce, which passes through the catches below.
				tempStr = obj.getString("wager");
				if ("0.0".equals(tempStr)) {
					wager = Wager.w_0p0;
				} else if ("0.1".equals(tempStr)) {
					wager = Wager.w_0p1;
				} else if ("0.2".equals(tempStr)) {
					wager = Wager.w_0p2;
				} else if ("0.4".equals(tempStr)) {
					wager = Wager.w_0p4;
				} else if ("0.6".equals(tempStr)) {
					wager = Wager.w_0p6;
				} else if ("0.8".equals(tempStr)) {
					wager = Wager.w_0p8;
				} else if ("1.0".equals(tempStr)) {
					wager = Wager.w_1p0;
				} else {
					throw new FiTWrongServerResponce("HeadToHeadBonus.HeadToHeadBonus() get json data in wrong format: \"wager\" = " + tempStr);
				}
				opponentPoints = Integer.parseInt(obj.getString("opponentpoints"));
				
			} catch (JSONException e) {
				throw new FiTWrongServerResponce("HeadToHeadBonus.HeadToHeadBonus() wrong json object format", e);
			} catch (NumberFormatException e) {
				throw new FiTWrongServerResponce("HeadToHeadBonus.HeadToHeadBonus() wrong json object format", e);
			}
		}
	}
}

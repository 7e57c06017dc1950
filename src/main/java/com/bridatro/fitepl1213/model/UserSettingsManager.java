/*
 * Keeps a user's profile and notification settings in one lazily created shared instance. Callers
 * fetch it with getInstance and pass the server's JSON reply to updateData, which overwrites the
 * public fields in place and reports any malformed value as FiTWrongServerResponce. resetNormal
 * drops the instance, so the next getInstance call builds a fresh one.
 */
package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.SingletonHolder;
import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserSettingsManager implements Resetable
{
	
	private static UserSettingsManager self;
	
	private UserSettingsManager(){
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	/**
	 * Synchronized so concurrent first calls cannot each build an instance.
	 */
	public static synchronized UserSettingsManager getInstance()
	{
		if (self==null){
			self = new UserSettingsManager();
		}
		return self;
	}
	
	public int userId;
	public String firstname;
	public String lastname;
	public String email;
	public String image;
	public String password;
	public String promocode;
	public int badgeId;
	public boolean sendEmail;
	public boolean sendPush;
	public boolean hasTeam; 
	public String teamName;
	public String dobString;
	public Date   dateOfBirth;
	public Calendar dob;
	public String fbuserId;
	public String mobileNulber;
	public String twitter;
	public boolean isCoach;
	public String supports;
	public boolean isOverage;
	public boolean isNewUser;
	
	/**
	 * Fields are set in key order, so when a later key fails, the fields set before it already
	 * hold new values. When the optional keys dob, supports, twitter and mobile are absent, their
	 * fields stay unchanged.
	 */
	public void updateData(String info) throws FiTWrongServerResponce{
		JSONTokener jtok = new JSONTokener(info);
		
		try
		{
			JSONObject json = (JSONObject)jtok.nextValue();
			// Numbers arrive as strings and are parsed, so "42" gives 42; non-numeric text raises
			// NumberFormatException, which is wrapped below.
			userId = Integer.parseInt(json.getString("userid"));
			firstname = json.getString("firstname");
			lastname = json.getString("lastname");
			email = json.getString("email");
			image = json.getString("image");
			password = json.getString("password");
			promocode = json.getString("promocode");
			badgeId = Integer.parseInt(json.getString("badgeid"));
			int isTrue;
			// Only 1 and 0 are accepted; any other number, such as 2, throws.
			switch(isTrue = Integer.parseInt(json.getString("sendemail")))
			{
				case 1:
					sendEmail = true;
					break;
				case 0:
					sendEmail = false;
					break;
				default:
					throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong value of \"sendemail\" key");
			}
			switch(isTrue = Integer.parseInt(json.getString("sendpush")))
			{
				case 1:
					sendPush = true;
					break;
				case 0:
					sendPush = false;
					break;
				default:
					throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong value of \"sendpush\" key");
			}
			teamName = json.getString("teamname");
			// An empty team name means the user has no team.
			if (teamName.length() == 0)
				hasTeam = false;
			else
				hasTeam = true;
			
			if (json.has("dob"))
			{
				String tmp = json.getString("dob");
				dobString = json.getString("dob");
				Pattern p = Pattern.compile("/");
				String sp[] = p.split(tmp);
				// A value like "1990-03-15" has no slashes, splits into one part and is rejected.
				if (sp.length != 3)
					throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong \"dob\" value. dob = " + tmp + '.');
				try
				{
					int mm,dd,yyyy;
					
					// Parts are month/day/year, and Calendar months count from zero, so
					// "03/15/1990" becomes month index 2, March 15, 1990. Non-numeric parts reach
					// the outer NumberFormatException handler.
					mm = Integer.parseInt(sp[0]);
					dd = Integer.parseInt(sp[1]);
					yyyy = Integer.parseInt(sp[2]);
					
					dob = new GregorianCalendar(yyyy, mm - 1, dd);
				} catch (NullPointerException e)
				{
					dob = null;
					throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong \"dob\" value. dob = " + tmp + '.', e);
				}
			}
			if (json.has("supports"))
				supports = json.getString("supports");
			if (json.has("twitter"))
				twitter = json.getString("twitter");
			if (json.has("mobile"))
				mobileNulber = json.getString("mobile");
			
		} catch (ClassCastException e)
		{
			throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong json object format", e);
		} catch (JSONException e)
		{
			throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong json object format", e);
		} catch (NumberFormatException e)
		{
			throw new FiTWrongServerResponce("UserSettingsManager.updateData() : wrong json object format", e);
		}
		
	}

	@Override
	public void resetNormal() {
		self=null;
		System.gc();
	}
}

package com.bridatro.fitepl1213.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation in the inbox: the other manager and the latest message.
 */
public class MessageInboxItem {
	/**
	 * "added" is read as "yyyy-MM-dd HH:mm:ss"; text in another form leaves the current time.
	 */
	public MessageInboxItem(JSONObject obj) throws JSONException {
		conversationid = obj.getInt("conversationid");
		recipientid = obj.getInt("recipientid");
		firstname = obj.optString("firstname");
		lastname = obj.optString("lastname");
		message = obj.optString("message");
		added = Calendar.getInstance();
		try {
			added.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(obj.optString("added")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private final int conversationid;
	private final int recipientid;
	private final String firstname;
	private final String lastname;
	private final String message;
	private final Calendar added;

	public int getConversationid() { return conversationid; }
	public int getRecipientid() { return recipientid; }
	public String getFirstname() { return firstname; }
	public String getLastname() { return lastname; }
	public String getMessage() { return message; }
	public Calendar getAdded() { return added; }
}

package com.bridatro.fitepl1213.model;

import com.bridatro.fitepl1213.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation: its messages, oldest first as the server sends them.
 */
public class Message {

	public enum SEND_BY_ME {
		SEND,
		RECEIVE
	}

	public static class MessageItem {
		public final int messageId;
		public final String message;
		public final String added;
		public final SEND_BY_ME sendbyme;

		/**
		 * "sendbyme" is "1" for a message the user sent.
		 */
		MessageItem(JSONObject obj) throws JSONException {
			messageId = Integer.parseInt(obj.getString("messageid"));
			message = obj.getString("message");
			added = obj.optString("added");
			sendbyme = obj.optString("sendbyme").equals("1") ? SEND_BY_ME.SEND : SEND_BY_ME.RECEIVE;
		}
	}

	/**
	 * Expects a JSON array of messages.
	 */
	public Message(String json) throws FiTWrongServerResponce {
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				messageItems.add(new MessageItem(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("Message.Message() wrong json format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("Message.Message() wrong json format", e);
		}
	}

	private final List<MessageItem> messageItems = new ArrayList<MessageItem>();

	public List<MessageItem> getMessageItems() {
		return messageItems;
	}
}

package com.bridatro.fitepl1213.model;

import org.json.JSONObject;

/**
 * One competition ("app") a user can create a team in, from getApps' "availableapps". Missing
 * keys give "".
 */
public class AppModel {

	private String appid = "";
	private String apptype = "";
	private String name = "";
	private String description = "";
	private String image = "";
	private String prizes = "";
	private String status = "";
	private String sameteam = "";

	public AppModel(JSONObject obj) {
		if (null != obj) {
			appid = obj.optString("appid");
			apptype = obj.optString("apptype");
			name = obj.optString("name");
			description = obj.optString("description");
			image = obj.optString("image");
			prizes = obj.optString("prizes");
			status = obj.optString("status");
			sameteam = obj.optString("sameteam");
		}
	}

	public String getAppid() {
		return appid;
	}

	public String getApptype() {
		return apptype;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A banner URL, or empty.
	 */
	public String getImage() {
		return image;
	}

	public String getPrizes() {
		return prizes;
	}

	/**
	 * "a" open, "p" coming soon.
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Most players allowed from one club.
	 */
	public String getSameteam() {
		return sameteam;
	}
}

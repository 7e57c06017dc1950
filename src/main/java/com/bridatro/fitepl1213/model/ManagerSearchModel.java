package com.bridatro.fitepl1213.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One manager found by a search; parcelled to the results screen.
 */
public class ManagerSearchModel implements Parcelable {
	private final String userid;
	private final String firstname;
	private final String lastname;
	private final String image;

	public ManagerSearchModel(JSONObject obj) {
		userid = obj.optString("userid");
		firstname = obj.optString("firstname");
		lastname = obj.optString("lastname");
		image = obj.optString("image");
	}

	private ManagerSearchModel(Parcel in) {
		userid = in.readString();
		firstname = in.readString();
		lastname = in.readString();
		image = in.readString();
	}

	public String getUserid() { return userid; }
	public String getFirstname() { return firstname; }
	public String getLastname() { return lastname; }
	public String getImage() { return image; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userid);
		dest.writeString(firstname);
		dest.writeString(lastname);
		dest.writeString(image);
	}

	public static final Parcelable.Creator<ManagerSearchModel> CREATOR = new Parcelable.Creator<ManagerSearchModel>() {
		@Override
		public ManagerSearchModel createFromParcel(Parcel in) {
			return new ManagerSearchModel(in);
		}

		@Override
		public ManagerSearchModel[] newArray(int size) {
			return new ManagerSearchModel[size];
		}
	};
}

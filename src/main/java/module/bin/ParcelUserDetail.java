/*
 * Carries a user's profile strings across Android Parcel boundaries. The field constructor fills
 * every string field, writeToParcel writes those sixteen strings in declaration order, and CREATOR
 * rebuilds an object through the Parcel constructor, which reads them back in the same order.
 * user_roles is set by neither constructor and is not written to the Parcel, so it is null on any
 * copy rebuilt from a Parcel.
 */
package module.bin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelUserDetail implements Parcelable {
	public String unique_id;
	public String client_id;
	public String parent_id;
	public String name;
	public String mobile;
	public String mobile_status;
	public String email;
	public String email_status;
	public String address;
	public String state;
	public String city;
	public String pin;
	public String status;
	public String date_created;
	public String alias;
	public String image;
	/**
	 * Filled only by assignment after construction, and dropped when the object is parcelled.
	 */
	public List<UserRole> user_roles;

	public ParcelUserDetail(String unique_id, String client_id, String parent_id, String name, String mobile, String mobile_status, String email, String email_status, String address, String state, String city, String pin, String status, String date_created, String alias, String image) {
		this.unique_id = unique_id;
		this.client_id = client_id;
		this.parent_id = parent_id;
		this.name = name;
		this.mobile = mobile;
		this.mobile_status = mobile_status;
		this.email = email;
		this.email_status = email_status;
		this.address = address;
		this.state = state;
		this.city = city;
		this.pin = pin;
		this.status = status;
		this.date_created = date_created;
		this.alias = alias;
		this.image = image;
	}

	/**
	 * Must read in exactly writeToParcel's order; adding a field means adding it at the same
	 * position in both methods.
	 */
	public ParcelUserDetail(Parcel in) {
		unique_id = in.readString();
		client_id = in.readString();
		parent_id = in.readString();
		name = in.readString();
		mobile = in.readString();
		mobile_status = in.readString();
		email = in.readString();
		email_status = in.readString();
		address = in.readString();
		state = in.readString();
		city = in.readString();
		pin = in.readString();
		status = in.readString();
		date_created = in.readString();
		alias = in.readString();
		image = in.readString();
	}

	/**
	 * writeString accepts null, and readString returns that value as null again.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(unique_id);
		dest.writeString(client_id);
		dest.writeString(parent_id);
		dest.writeString(name);
		dest.writeString(mobile);
		dest.writeString(mobile_status);
		dest.writeString(email);
		dest.writeString(email_status);
		dest.writeString(address);
		dest.writeString(state);
		dest.writeString(city);
		dest.writeString(pin);
		dest.writeString(status);
		dest.writeString(date_created);
		dest.writeString(alias);
		dest.writeString(image);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ParcelUserDetail> CREATOR = new Creator<ParcelUserDetail>() {
		@Override
		public ParcelUserDetail createFromParcel(Parcel in) {
			return new ParcelUserDetail(in);
		}

		@Override
		public ParcelUserDetail[] newArray(int size) {
			return new ParcelUserDetail[size];
		}
	};
}

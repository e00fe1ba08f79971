/*
 * Holds one $id string and lets it cross Android Parcel boundaries: CREATOR rebuilds an ID by
 * reading back the single string that writeToParcel wrote.
 */
package module.bin;

import android.os.Parcel;
import android.os.Parcelable;

public class ID implements Parcelable {
	public String $id;

	public ID() {
	}

	protected ID(Parcel in) {
		$id = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString($id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ID> CREATOR = new Creator<ID>() {
		@Override
		public ID createFromParcel(Parcel in) {
			return new ID(in);
		}

		@Override
		public ID[] newArray(int size) {
			return new ID[size];
		}
	};
}

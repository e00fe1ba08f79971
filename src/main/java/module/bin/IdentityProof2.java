/*
 * Identity proof record that Android can pass between components as a Parcel; writeToParcel writes
 * proof_key, id, photo and exp_date in that order, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package module.bin;

import android.os.Parcel;
import android.os.Parcelable;

public class IdentityProof2 implements Parcelable {
	public String proof_key = "";
	public String id = "";
	public String photo = "";
	public String exp_date = "";

	public IdentityProof2() {
	}

	/**
	 * Read order must match writeToParcel exactly, or values land in the wrong fields.
	 */
	protected IdentityProof2(Parcel in) {
		proof_key = in.readString();
		id = in.readString();
		photo = in.readString();
		exp_date = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(proof_key);
		dest.writeString(id);
		dest.writeString(photo);
		dest.writeString(exp_date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<IdentityProof2> CREATOR = new Creator<IdentityProof2>() {
		@Override
		public IdentityProof2 createFromParcel(Parcel in) {
			return new IdentityProof2(in);
		}

		@Override
		public IdentityProof2[] newArray(int size) {
			return new IdentityProof2[size];
		}
	};
}

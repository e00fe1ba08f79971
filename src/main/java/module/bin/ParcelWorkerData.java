/*
 * Worker summary that crosses Android Parcel boundaries. The field constructor receives the
 * worker's object id as objectId and stores it in $id; writeToParcel writes fifteen values in
 * declaration order, and the Parcel constructor, used by CREATOR, reads them back in the same
 * order with matching types.
 */
package module.bin;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelWorkerData implements Parcelable {
	public String $id;
	public String work_id;
	public String name;
	public String dewi_id;
	public String mobile;
	public String dob;
	public String employment_type;
	public String address1;
	public String[] skill;
	public int verified;
	public String ff1;
	public String rate;
	public String from_date;
	public String current_status;
	public String salary;

	/**
	 * Stores the arguments as given; the skill array is kept by reference, not copied.
	 */
	public ParcelWorkerData(String objectId, String work_id, String name, String dewi_id, String mobile, String dob, String employment_type, String address1, String[] skill, int verified, String ff1, String rate, String from_date, String current_status, String salary) {
		this.$id = objectId;
		this.work_id = work_id;
		this.name = name;
		this.dewi_id = dewi_id;
		this.mobile = mobile;
		this.dob = dob;
		this.employment_type = employment_type;
		this.address1 = address1;
		this.skill = skill;
		this.verified = verified;
		this.ff1 = ff1;
		this.rate = rate;
		this.from_date = from_date;
		this.current_status = current_status;
		this.salary = salary;
	}

	/**
	 * Types must line up as well as order: skill is a string array and verified an int, so reading
	 * either with readString would misalign every later field.
	 */
	protected ParcelWorkerData(Parcel in) {
		$id = in.readString();
		work_id = in.readString();
		name = in.readString();
		dewi_id = in.readString();
		mobile = in.readString();
		dob = in.readString();
		employment_type = in.readString();
		address1 = in.readString();
		skill = in.createStringArray();
		verified = in.readInt();
		ff1 = in.readString();
		rate = in.readString();
		from_date = in.readString();
		current_status = in.readString();
		salary = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString($id);
		dest.writeString(work_id);
		dest.writeString(name);
		dest.writeString(dewi_id);
		dest.writeString(mobile);
		dest.writeString(dob);
		dest.writeString(employment_type);
		dest.writeString(address1);
		// writeStringArray also accepts a null array, which createStringArray returns as null.
		dest.writeStringArray(skill);
		dest.writeInt(verified);
		dest.writeString(ff1);
		dest.writeString(rate);
		dest.writeString(from_date);
		dest.writeString(current_status);
		dest.writeString(salary);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ParcelWorkerData> CREATOR = new Creator<ParcelWorkerData>() {
		@Override
		public ParcelWorkerData createFromParcel(Parcel in) {
			return new ParcelWorkerData(in);
		}

		@Override
		public ParcelWorkerData[] newArray(int size) {
			return new ParcelWorkerData[size];
		}
	};
}

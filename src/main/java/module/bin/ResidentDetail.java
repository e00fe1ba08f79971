/*
 * Resident record whose strings start empty and whose ID and TempDetail objects start non-null;
 * only user_data begins as null.
 */
package module.bin;

public class ResidentDetail {
	public ID _id = new ID();
	public String name = "";
	public String account_type = "";
	public ID parent = new ID();
	public String address1 = "";
	public String address2 = "";
	public String city = "";
	public String state = "";
	public String pin = "";
	public String date_created = "";
	public String status = "";
	public TempDetail temp_detail = new TempDetail();
	public UserDetail user_data;
}

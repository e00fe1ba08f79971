/*
 * One role held by a user, mapped by Gson; the string fields carry @Expose while the two ID fields
 * do not.
 */
package module.bin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserRole {
	@SerializedName("role_key")
	@Expose
	public String role_key;
	@SerializedName("account_type")
	@Expose
	public String account_type;
	@SerializedName("status")
	@Expose
	public String status;
	@SerializedName("role_name")
	@Expose
	public String role_name;
	@SerializedName("date_created")
	@Expose
	public String date_created;
	public ID employer_id;
	public ID parent;
}

/*
 * User profile mapped by Gson; each annotated string field binds to the JSON key of the same name,
 * and user_roles holds UserRole entries.
 */
package module.bin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDetail {
	@SerializedName("name")
	@Expose
	public String name;
	@SerializedName("email")
	@Expose
	public String email;
	@SerializedName("email_status")
	@Expose
	public String email_status;
	@SerializedName("mobile")
	@Expose
	public String mobile;
	@SerializedName("mobile_status")
	@Expose
	public String mobile_status;
	@SerializedName("state")
	@Expose
	public String state;
	@SerializedName("city")
	@Expose
	public String city;
	@SerializedName("address")
	@Expose
	public String address;
	@SerializedName("pin")
	@Expose
	public String pin;
	@SerializedName("status")
	@Expose
	public String status;
	@SerializedName("date_created")
	@Expose
	public String date_created;
	@SerializedName("alias")
	@Expose
	public String alias;
	@SerializedName("image")
	@Expose
	public String image;
	public List<UserRole> user_roles;
	public ID _id;
}

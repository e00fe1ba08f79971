/*
 * Announcement record mapped by Gson, each annotated string field bound to the JSON key of the
 * same name.
 */
package module.bin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnnouncementDetail {

	@SerializedName("subject")
	@Expose
	public String subject;
	@SerializedName("content")
	@Expose
	public String content;
	@SerializedName("status")
	@Expose
	public String status;
	@SerializedName("date_created")
	@Expose
	public String date_created;
	@SerializedName("from_date")
	@Expose
	public String from_date;
	@SerializedName("to_date")
	@Expose
	public String to_date;
	public ID employer_id;
	public ID created_by;
	public ID _id;

}

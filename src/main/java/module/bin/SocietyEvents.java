/*
 * Society event record; name and description start as empty strings, all other fields null.
 */
package module.bin;

public class SocietyEvents {
	public String id;
	public String name = "";
	public String description = "";
	public String event_date;
	public String created_by;
	public String date_created;
	public ID society_id;
	public ID _id;
}

/*
 * One work-history entry: employer and parent IDs, designation, date range, salary, leave and
 * status strings.
 */
package module.bin;

public class History {
	public ID employer_id;
	public ID parent_id;
	public String designation;
	public String from_date;
	public String to_date;
	public String salary;
	public String monthly_leave;
	public String date_created;
	public String current_status;
	public String status;
}

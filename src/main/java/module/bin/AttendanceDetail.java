/*
 * One attendance entry: a date and status for the worker identified by worker_id.
 */
package module.bin;

public class AttendanceDetail {
	public ID _id;
	public String date;
	public String status;
	public ID worker_id;
}

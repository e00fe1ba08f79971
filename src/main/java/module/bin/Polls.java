/*
 * Poll record with question, dates and status strings; the options map and vote list start empty,
 * and isVote starts as an empty string.
 */
package module.bin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Polls {
	public ID employer_id;
	public ID created_by;
	public String poll_type;
	public String question;
	public String date_created;
	public String from_date;
	public String to_date;
	public String access_type;
	public String status;
	public HashMap<String,String> options = new HashMap<>();
	public List<Vote> vote =new ArrayList<>();
	public String isVote = "";
	public ID _id;
}

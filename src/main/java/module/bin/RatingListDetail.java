/*
 * One rating with rate, comment and date, plus lists of related user and employer details.
 */
package module.bin;

import java.util.List;

public class RatingListDetail {
	public ID _id;
	public String rate;
	public String comment;
	public String date_created;
	public ID from_id;
	public List<UserDetail> user_data;
	public List<EmployerDetail> employer_data;
}

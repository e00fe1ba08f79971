/*
 * Worker search result with profile strings and nested address, guardian, images and work history;
 * skill starts as an empty array, while every other field starts null.
 */
package module.bin;

import java.util.List;

public class SearchResult {
	public ID _id;
	public String name;
	public String dewi_id;
	public String mobile;
	public String email;
	public String[] skill = new String[]{};
	public String employment_type;
	public String gender;
	public String dob;
	public String height;
	public String weight;
	public String qualification;
	public Address native_address;
	public Guardian guardian;
	public Images images;
	public String status;
	public String rate;
	public List<History> work_history;
	public String alias;
}

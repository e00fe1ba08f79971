/*
 * Full worker profile. guardian, native_address, local_address and skill start as empty non-null
 * values, rate starts as the string 0, and consent_form_1 and consent_form_2 start empty, while
 * images, _id and the remaining strings begin null.
 */
package module.bin;

import java.util.ArrayList;
import java.util.List;

public class WorkerData {
	public ID _id;
	public String dewi_id;
	public String name;
	public String email;
	public String mobile;
	public String gender;
	public String dob;
	public String height;
	public String weight;
	public String qualification;
	public String alias;
	public String employment_type;
	public Guardian guardian = new Guardian();
	public String[] skill = new String[]{};
	public List<Address> local_address = new ArrayList<>();
	public Address native_address = new Address();
	public Images images;
	public String rate = "0";
	public String consent_form_1 = "";
	public String consent_form_2 = "";
	public String consent_form_number;
	public String from_date;
	public String designation;
	public String salary_date;
	public String salary;
	public String profile_status;
	public String status;
	public String current_local_address;
	public String is_arrested;
}

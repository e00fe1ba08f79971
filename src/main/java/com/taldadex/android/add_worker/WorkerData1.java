/*
 * Plain data holder for one worker's profile, with personal, address, guardian, image, employment
 * and pay fields, all public and set directly.
 */
package com.taldadex.android.add_worker;

import java.util.ArrayList;
import java.util.List;

import module.bin.Address1;
import module.bin.Guardian;
import module.bin.ID;
import module.bin.Images;

public class WorkerData1 {



    public ID _id;
    public String name;
    public String profile_status;
    public String status;
    /**
     * The address list, native address and guardian start as empty objects, so readers can use
     * them without a null check unless a writer assigns null.
     */
    public List<Address1> local_address = new ArrayList<>();
    public Address1 native_address = new Address1();
    public Guardian guardian = new Guardian();
    public Images images;
    public String dewi_id;
    public String dob;
    public String designation;
    public String current_local_address;
    public String qualification;
    public String is_arrested;
    public String email;
    public String mobile;
    public String consent_form_number;
    public String employment_type;
    public String salary;
    public String salary_date;
    public String from_date;
    public String gender;
    public String alias;
    public String weight;
    public String height;
    /**
     * skill starts as an empty array, rate as "0" and both consent forms as empty strings; images
     * and the remaining strings start null.
     */
    public String[] skill = new String[0];
    public String rate="0";


    public String consent_form_1="";

    public  String consent_form_2="";

}

/*
 * Names the request-parameter and JSON keys the client sends to or reads from the server, one
 * public static String per key. The fields are not final, so any code may reassign one and change
 * the key every later reader sees; because they are not compile-time constants, callers read the
 * current value at run time rather than a copy fixed when compiled.
 */
package module.blu;

public class ParamUtils {

    /**
     * Each value is the literal key text; where the key is a plain word the field carries the same
     * name, so ParamUtils.exp_date yields exp_date.
     */
    public static String exp_date  = "exp_date" ;
    public static String sf1  = "sf1" ;
    public static String from_id  = "from_id" ;
    public static String name  = "name" ;
    public static String is_arrested  = "is_arrested" ;
    public static String dewi_id  = "dewi_id" ;
    public static String qualification  = "qualification" ;
    public static String payment_info  = "payment_info" ;
    public static String current_month  = "current_month" ;
    public static String proof  = "proof" ;
    public static String city  = "city" ;
    public static String ip_address  = "ip_address" ;
    public static String gender  = "gender" ;
    public static String account_type  = "account_type" ;
    //local_address_owner_name
    public static String local_address_owner_name  = "local_address[owner_name]" ;
    public static String pin  = "pin" ;
    public static String monthly_leave  = "monthly_leave" ;
    public static String mobile  = "mobile" ;
    public static String unverified_worker  = "unverified_worker" ;
    /**
     * Field names turn each bracket pair into an underscore: local_address_address2 sends
     * local_address[address2].
     */
    public static String local_address_address2  = "local_address[address2]" ;
    public static String user_id  = "user_id" ;
    public static String id_value  = "id_value" ;
    public static String dob  = "dob" ;
    public static String identity_proof_proof_key  = "identity_proof_proof_key" ;
    public static String limit  = "limit" ;
    /**
     * The native_address keys follow the same pattern as the local_address ones, except that there
     * is no native_address[owner_name] here.
     */
    public static String native_address_state  = "native_address[state]" ;
    public static String native_address_district  = "native_address[district]" ;
    public static String native_address_pin  = "native_address[pin]" ;
    public static String work_id  = "work_id" ;
    public static String worker_id  = "worker_id" ;
    public static String local_address_state  = "local_address[state]" ;
    public static String employment_type  = "employment_type" ;
    public static String height  = "height" ;
    public static String client_id  = "client_id" ;
    public static String consent_form_number  = "consent_form_number" ;
    public static String local_address_pin  = "local_address[pin]" ;
    public static String verified_worker  = "verified_worker" ;
    public static String offset  = "offset" ;
    public static String poll_id  = "poll_id" ;
    public static String current_status  = "current_status" ;
    public static String email  = "email" ;
    public static String new_password  = "new_password" ;
    public static String parent  = "parent" ;
    public static String rating  = "rating" ;
    /**
     * The added_by keys group related values the same way, so added_by_user_id sends
     * added_by[user_id].
     */
    public static String added_by_user_id  = "added_by[user_id]" ;
    public static String email_status  = "email_status" ;
    public static String alias  = "alias" ;
    public static String local_address_phone  = "local_address[phone]" ;
    public static String type  = "type" ;
    public static String added_by_designation  = "added_by[designation]" ;
    public static String skill  = "skill" ;
    public static String address  = "address" ;
    public static String ff2  = "ff2" ;
    public static String salary  = "salary" ;
    public static String consent_form_1  = "consent_form_1" ;
    public static String consent_form_2  = "consent_form_2" ;
    public static String description  = "description" ;
    public static String code  = "code" ;
    public static String added_by_client_id  = "added_by[client_id]" ;
    /**
     * The trailing underscore is kept in the key sent; id_photo_front_ further down works the same
     * way.
     */
    public static String id_photo_back_ = "id_photo_back_" ;
    public static String to_id  = "to_id" ;
    public static String added_by_client_type  = "added_by[client_type]" ;
    public static String from_date  = "from_date" ;
    public static String native_address_address2  = "native_address[address2]" ;
    public static String mobile_status  = "mobile_status" ;
    public static String added_by_salary  = "added_by[salary]" ;
    public static String added_by_from_date  = "added_by[from_date]" ;
    public static String range = "range" ;
    public static String identity_proof_id  = "identity_proof_id" ;
    public static String to_type  = "to_type" ;
    public static String option_id  = "option_id" ;
    public static String discount  = "discount" ;
    /**
     * The guardian keys use the same bracket grouping, sending guardian[relation] and
     * guardian[name].
     */
    public static String guardian_relation  = "guardian[relation]" ;
    public static String $id  = "$key" ;
    public static String transaction_id  = "transaction_id" ;
    public static String otp  = "otp" ;
    public static String complaint_id  = "complaint_id" ;
    public static String native_address_phone  = "native_address[phone]" ;
    public static String native_address_address1  = "native_address[address1]" ;
    public static String weight  = "weight" ;
    /**
     * Named case_ because case is a reserved word in Java; the key sent is plain case.
     */
    public static String case_  = "case" ;
    public static String message  = "message" ;
    public static String added_by_salary_date  = "added_by[salary_date]" ;
    public static String local_address_address1  = "local_address[address1]" ;
    public static String image  = "image" ;
    public static String to_date  = "to_date" ;
    public static String reason  = "reason" ;
    public static String status = "status" ;
    public static String guardian_name  = "guardian[name]" ;
    public static String password  = "password" ;
    public static String local_address_district  = "local_address[district]" ;
    public static String current_local_address  = "current_local_address" ;
    public static String source  = "source" ;
    public static String comment  = "comment" ;
    public static String fcm_token  = "fcm_token" ;
    public static String profile_status  = "profile_status" ;
    public static String amount  = "amount" ;
    /**
     * Separate from id and from $id: each of the three names a different key.
     */
    public static String _id  = "_id" ;
    public static String rate_this_month  = "rate_this_month" ;
    public static String designation  = "designation" ;
    public static String temp_password  = "temp_password" ;
    public static String longurl = "longurl" ;
    public static String state  = "state" ;
    public static String subject  = "subject" ;
    public static String voter_id  = "voter_id" ;
    public static String employer_id  = "employer_id" ;
    public static String sf2  = "sf2" ;
    public static String id  = "id" ;
    public static String ref  = "ref" ;
    public static String rate  = "rate" ;
    /**
     * Same text as the total_rows key that BillPayment reads, so request and reply use one
     * spelling.
     */
    public static String total_rows  = "total_rows" ;
    public static String id_photo_front_ = "id_photo_front_" ;
    public static String url_key  = "url_key" ;
    public static String cart_id  = "cart_id" ;
    public static String parent_id  = "parent_id" ;
    public static String date  = "date" ;
    public static String date_created  = "date_created" ;

    public static String msg_id = "msg_id";
    public static String ff1  = "ff1" ;
    public static String order_id  = "order_id" ;
    public static String price = "price";
    public static String package_type = "package_type";
    /**
     * Same text as the society_id key inside Bill_data's JSON.
     */
    public static String society_id = "society_id";
    public static String recipients = "recipients";
}

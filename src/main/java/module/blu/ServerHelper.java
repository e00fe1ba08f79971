/*
 * Builds every server address the client calls as a static String: a base read from a system
 * property, an api/ root appended to it, then one endpoint path per field. All values are fixed
 * once, when the class is first initialized, in declaration order. Paths are joined with no
 * separator, so base must end with a slash. None of these fields is a compile-time constant, so
 * users read them from this class at run time.
 */
package module.blu;

public class ServerHelper {

    /**
     * The portal's base, taken from the system property portal.url when it is set. Every URL and
     * folder below is built on it.
     */
    public static final String base = System.getProperty("portal.url", "https://portal.example/");
    /**
     * Joins api/ straight onto base: a base ending in a slash gives base followed by api/, but
     * without that slash api/ fuses onto the last segment. The property is read only during class
     * initialization, so setting portal.url afterwards changes nothing here.
     */
    public static final String server = base + "api/";
    /**
     * Begins with &, which separates parameters only after a ? already present in the URL;
     * appended to a URL with no query it becomes part of the path.
     */
    public static final String access_token = "&access_token=YOUR_ACCESS_TOKEN";
    public static final String REGISTER_GUEST = server+"guest/user_register";
    public static final String LOGIN = server+"users/login";
    public static final String RESET_PASSWORD = server+"users/reset_password";
    /**
     * Ends with a slash, so text appended directly becomes a new path segment; CHANGE_PASSWORD,
     * GET_FLAT_DETAIL, GET_DISTRICT and GET_DISTRICT_LIST end the same way.
     */
    public static final String UPDATE_PROFILE = server+"users/update_user/";
    public static final String CHANGE_PASSWORD = server+"users/change_password/";
    /**
     * Ends with ?, so parameters are appended as name=value pairs joined by &, with no further ?
     * needed.
     */
    public static final String GET_USER_DETAIL = server+"users/getuserdata?";
    public static final String REGISTER_FOR_ORDER = server+"users/guest_user_register";
    public static final String SAVE_PROOF = server+"users/save_proof_verification";

    public static final String GET_EVENT_LIST = server+"society/list_event";
    public static final String GET_SOCIETY_LIST = server+"society/select_list";
    public static final String GET_FLAT_LIST = server+"society/select_society_resident";
    public static final String GET_ANNOUNCEMENT = server+"society/list_announcement";
    public static final String GET_RESIDENTS = server+"resident/get_society_residents_list";

    /**
     * These three differ only in their fixed type query value; any further parameter must be
     * joined with & because the ? is already present.
     */
    public static final String GET_MESSAGE_INBOX_LIST = server+"resident/get_msg_data?type=inbox";
    public static final String GET_MESSAGE_SENT_LIST = server+"resident/get_msg_data?type=sent";
    public static final String GET_MESSAGE_TRASH_LIST = server+"resident/get_msg_data?type=trash";
    public static final String DELETE_MESSAGE = server+"resident/rem_msg_data";
    public static final String MAKE_MESSAGE_READ = server+"resident/make_msg_read";
    public static final String SEND_MESSAGE = server+"resident/send_msg";


    /**
     * The query values are current and prev, while the worker lists below use previous.
     */
    public static final String GET_POLL_LIST_CURRENT = server+"resident/get_all_poll?status=current";
    public static final String GET_POLL_LIST_PREVIOUS = server+"resident/get_all_poll?status=prev";


    public static final String CREATE_PAYMENT_REQUEST = server+"resident/instamozo_request";
    public static final String REGISTER_TEMP_RESIDENT = server+"resident/register_tmp_resident";
    public static final String SAVE_ORDER = server+"resident/save_order";
    public static final String SEND_OTP_RESIDENT_MOBILE = server+"resident/send_mobile_otp";
    public static final String VERIFY_OTP_RESIDENT_MOBILE = server+"resident/verify_mobile_otp";
    public static final String SEND_OTP_RESIDENT_EMAIL = server+"resident/send_email_otp";
    public static final String VERIFY_OTP_RESIDENT_EMAIL = server+"resident/verify_email_otp";
    public static final String VOT_TO_POLL = server+"resident/vote_poll";
    public static final String RATE_WORKER = server+"custom/do_rate";
    /**
     * DOCUMENT_BASE_PATH and the PHOTO_FOLDER fields sit beside api/, not under it, so a file name
     * appended to them forms an address directly under base.
     */
    public static final String DOCUMENT_BASE_PATH = base + "uploads/";


    public static final String GET_WORKER_DATA = server+"worker/worker_profile_data";
    public static final String BLOCK_OR_TERMINATE_WORKER = server+"resident/worker_terminate_block";
    /**
     * The three resident worker lists differ only in the working_status value current, pending or
     * previous; the guest group below repeats them under guest/.
     */
    public static final String GET_CURRENT_WORKERS = server+"resident/workers?working_status=current";
    public static final String GET_PENDING_WORKERS = server+"resident/workers?working_status=pending";
    public static final String GET_PREVIOUS_WORKERS = server+"resident/workers?working_status=previous";
    public static final String ATTACH_WORKER = server+"worker/attach_worker";
    public static final String SEARCH_WORKER = server+"worker/search_worker";
    public static final String UPDATE_EMPLOYMENT = server+"worker/update_employment";

    public static final String GET_GUEST_CURRENT_WORKERS = server+"guest/workers?working_status=current";
    public static final String GET_GUEST_PENDING_WORKERS = server+"guest/workers?working_status=pending";
    public static final String GET_GUEST_PREVIOUS_WORKERS = server+"guest/workers?working_status=previous";
    public static final String ATTACH_GUEST_WORKER = server+"guest/attach_worker";
    /**
     * Goes to guest/verify_employment, while VERIFY_WORKER and add_worker_otp_verify go to
     * worker/verify_employment.
     */
    public static final String VERIFY_GUEST_WORKER = server+"guest/verify_employment";
    public static final String UPDATE_GUEST_EMPLOYMENT = server+"guest/update_employment";
    public static final String GET_WORKER_DATA_GUEST = server+"guest/worker_profile_data";
    /**
     * The guest variant ends in worker_terminate, the resident one in worker_terminate_block.
     */
    public static final String BLOCK_OR_TERMINATE_WORKER_GUEST = server+"guest/worker_terminate";
    /**
     * Placed among the guest endpoints, but its path is under resident/.
     */
    public static final String SAVE_BILL_PAYMENT = server+"resident/save_bill_payment";
    public static final String SEARCH_WORKER_FOR_GUEST = server+"guest/search_worker";
    public static final String ADD_NEW_WORKER = server+"worker/register_client_worker";
    /**
     * Points under temp/uploads, unlike PHOTO_FOLDER_URI_WORKER, which uses uploads with the same
     * remaining path.
     */
    public static final String PHOTO_FOLDER_URI_PENDING_WORKER = base + "temp/uploads/worker/profile-photo/";
    public static final String ADD_NEW_GUEST_WORKER = server+"worker/register_guest_worker";
    public static final String GET_FLAT_DETAIL = server+"resident/get_employer_by_id/";


    ///Verification Services............
    public static final String GET_VERIFICATION_ITEM_LIST = server+"custom/get_static_data";
    public static final String SAVE_CART = server+"custom/save_cart";
    public static final String UPDATE_CART = server+"custom/update_cart";
    public static final String GET_ORDERED_VERIFICATION_ITEMS = server+"worker/verification_detail";
    public static final String GET_RATING = server+"custom/worker_rating_data";

    ///Location services............
    public static final String GET_DISTRICT = server+"custom/get_district_by_id/";
    public static final String GET_STATE_LIST = server+"custom/get_state";
    public static final String GET_DISTRICT_LIST = server+"custom/get_district_list_by_statecode/";

    public static final String GET_SKILL_LIST = server+"custom/get_skill";

    public static final String UPDATE_USER_FCM_TOKEN = server+"custom/update_user_by_fcmtoken";
    public static final String VERIFY_TEMP_PASSWORD = server+"resident/verify_temp_pass";
    /**
     * Same URL as ATTACH_WORKER, and add_worker_otp_verify equals VERIFY_WORKER, so either name
     * reaches the same endpoint.
     */
    public static final String add_worker = server+"worker/attach_worker";
    public static final String add_worker_otp_verify = server+"worker/verify_employment";

    //complaint...
    public static final String ADD_COMPLAINT = server+"resident/add_complaint";
    public static final String GET_COMPLAINT_LIST = server+"resident/complaints";

    public static final String VERIFY_OTP = server+"custom/verify_otp";
    /**
     * SEND_OTP_VERIFY_MOBILE and SEND_WORKER_OTP hold the same URL.
     */
    public static final String SEND_OTP_VERIFY_MOBILE = server+"custom/send_otp";
    public static final String SEND_WORKER_OTP = server+"custom/send_otp";
    /**
     * Resident and guest variants differ only in the worker/ versus guest/ prefix, as
     * GET_WORKER_DATA and GET_WORKER_DATA_GUEST also do.
     */
    public static final String GET_ATTENDANCE = server+"worker/worker_attendance";
    public static final String GET_ATTENDANCE_GUEST = server+"guest/worker_attendance";
    public static final String GET_SEARCH_WORKERS = server+"resident/search_tmp_workers";

    public static final String MARK_ATTENDANCE = server+"custom/mark_attendance";
    public static final String GET_COMPLAINT_CATEGORY = server+"resident/get_complaint_category";


    public static final String GUEST_VERIFY_OTP = server+"guest/verify_otp";
    public static final String GUEST_OTP = server+"guest/send_mobile_otp";
    public static final String GUEST_TRANSACTIONS = server+"guest/transactions";
    public static final String GET_PACKAGES = server+"custom/get_packages";
    public static final String GUEST_RESEND_INVOICE = server+"guest/resend_payment_mail";

    public static final String ORDER_HISTORY_LIST = server+"resident/orders";
    public static final String ORDER_HISTORY_ITEMS = server+"resident/order_items";
    public static final String GET_RESIDENT_BILL = server+"resident/get_resident_bill";
    public static final String PENDING_BILL_ITEM = server+"resident/get_pending_bill_item";

    public static final String VERIFY_INITIATE_TASK_OTP = server+"resident/verify_initiate_task_otp";
    /**
     * Posts to resident/worker_rating, while RATE_WORKER uses custom/do_rate and GET_RATING uses
     * custom/worker_rating_data.
     */
    public static final String worker_rating = server+"resident/worker_rating";

    public static final String APPLY_DISCOUNT = server+"custom/apply_discount_code";
    public static final String VERIFY_WORKER = server+"worker/verify_employment";

    /**
     * The close-task OTP pair shares the resident/ prefix with VERIFY_INITIATE_TASK_OTP.
     */
    public static final String send_task_close_otp = server+"resident/send_task_close_otp";
    public static final String verify_task_close_otp = server+"resident/verify_task_close_otp";

    /**
     * Each folder ends with a slash, so a file name joins straight on; profile photos, user files
     * and identity proofs each have their own folder under uploads.
     */
    public static final String PHOTO_FOLDER_URI_WORKER = base + "uploads/worker/profile-photo/";
    public static final String PHOTO_FOLDER_URI_USER = base + "uploads/user/";
    public static final String PHOTO_FOLDER_ID_PROOF = base + "uploads/worker/proof-identity/";

}

/*
 * Gathers the fixed status, type, yes/no and search-code strings the app compares with or sends;
 * each is a static final String literal, so it is a compile-time constant that Java copies into
 * every class using it.
 */
package module.blu;

public class AppConstatns {
    //worker
    public static final String WORKER_STATUS_TERMINATE = "terminated";
    public static final String WORKER_STATUS_BLOCK = "block";


    //employment type
    public static final String EMPLOYMENT_TYPE = "employment_type";
    /**
     * The field named LIVING holds the text leaving, and only that word matches it.
     */
    public static final String EMPLOYMENT_TYPE_LIVING = "leaving";
    public static final String EMPLOYMENT_TYPE_FULL = "full";
    public static final String EMPLOYMENT_TYPE_PART = "part";

    //boolean
    public static final String NO = "N";
    /**
     * Flags travel as the single letters Y and N, so they must be compared as strings, not
     * booleans.
     */
    public static final String YES = "Y";

    //message type
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_TYPE_INBOX = "Inbox";
    public static final String MESSAGE_TYPE_SENT = "Sent";
    public static final String MESSAGE_TYPE_TRASH = "Trash";

    //search worker
    public static final String SEARCH_VOTER_CARD = "vc";
    public static final String SEARCH_PAN = "pc";
    public static final String SEARCH_ADHAR = "ad";
    public static final String SEARCH_RATION = "rc";
    public static final String SEARCH_PASSPORT = "pp";
    public static final String SEARCH_LICENSE = "dl";
    public static final String SEARCH_OTHER_ID = "op";
    public static final String SEARCH_PASSBOOK = "bp";

}

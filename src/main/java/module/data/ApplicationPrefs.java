/*
 * Persists the signed-in user's profile and a few app flags in one private SharedPreferences file
 * named by PREF_NAME, reached through the shared instance from getInstance. Every setter opens a
 * fresh editor through getPrefsEditor, writes one key and commits synchronously, so each value is
 * on disk before the setter returns. saveUserDetails copies a UserDetail into those keys and
 * derives the account type, parent, client and flat ids from the user's roles. isLogin reads the
 * stored user id to decide whether someone is signed in, and clear or clearUser undo that state.
 */
package module.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import module.bin.UserDetail;
import module.bin.UserRole;
import module.utils.LogUtil;
import module.blu.ServerHelper;

public class ApplicationPrefs {

    public static final String PREF_NAME = "Dewi";
    /**
     * Created lazily by getInstance; it keeps the Context passed on the first call, and contexts
     * passed on later calls are ignored.
     */
    private static ApplicationPrefs prefsT = null;
    /**
     * Read by getPrefs on every read and write, so it must be non-null before any accessor runs.
     */
    protected Context context;
    /*
     * PREFERENCE KEY
	 */

    private static final String IS_SOCIAL_LOGIN = "isSocialLogin";
    private static final String IS_GOOGLE_LOGIN = "isGoogleLogin";
    private static final String IS_FACEBOOK_LOGIN = "isFacebookLogin";
    private static final String FB_ACCESS_TOKEN = "accessToken";
    private static final String FACEBOOK_ID = "facebookId";
    private static final String GOOGLE_ID = "googleId";
    private static final String IN_MOBI_NATIVE_ADS = "inmobiNativeAds";

    private static final String FLAT_ID = "";
    private static final String CLIENT_ID = "clientId";
    private static final String PARENT_ID = "parentId";
    private static final String USER_ID = "userId";
    private static final String EMAIL = "email";
    private static final String EMAIL_STATUS = "email_status";
    private static final String MOBILE = "mobile";
    private static final String MOBILE_STATUS = "mobile_status";
    private static final String DOB = "dob";
    private static final String PROFILE_IMAGE = "profile_image";
    private static final String IS_ACTIVITY_VISIBLE = "isActivityVisible";

    private static final String USER_NAME = "username";
    private static final String FIRST_NAME = "firstname";
    private static final String LAST_NAME = "lastmane";
    private static final String GENDER = "gender";
    private static final String ADDRESS = "address";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String PIN = "pin";
    private static final String LAT = "lat";
    private static final String LONG = "long";

    private static final String USER_COUNTRY = "userCountry";
    private static final String PAYMENT_CARD_NAME = "paymentCardName";
    private static final String PAYMENT_CARD_NUMBER = "paymentCardNumber";
    private static final String PAYMENT_CARD_EX_MONTH = "paymentCardExMonth";
    private static final String PAYMENT_CARD_EX_YEAR = "paymentCardExYear";
    private static final String ALT_ADDRESS = "alt_address";
    private static final String GCM_TOKEN = "gcmtoken";
    private static final String ACCOUNT_TYPE = "accountType";

    /**
     * Returns null until saveUserDetails stores the employer id of the first active flat role.
     */
    public String getFlat_id()
    {
        return getPrefs().getString(FLAT_ID,null);
    }

    public void setFlat_id(String flat_id) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(FLAT_ID, flat_id);
        prefsEditor.commit();
    }
    /*
     * Constructor
	 */
    public ApplicationPrefs(Context context) {
        this.context = context;
    }

    /**
     * Every call after the first returns the same object.
     */
    public static ApplicationPrefs getInstance(Context context) {
        if (prefsT == null) {
            prefsT = new ApplicationPrefs(context);
        }
        return prefsT;
    }

    /**
     * commit writes synchronously and its boolean result is ignored here, as in every setter
     * below; storing null removes the key, which clearUser relies on.
     */
    public void setUserId(String userId) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(USER_ID, userId);
        prefsEditor.commit();
    }

    public String getUserId() {
        return getPrefs().getString(USER_ID, null);
    }

    /**
     * A user id that is null, empty or only whitespace counts as signed out; for example, a stored
     * "  " trims to length 0 and gives false.
     */
    public boolean isLogin() {
        return getUserId() != null && getUserId().trim().length() > 0;
    }

    public void setParentId(String parentId) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(PARENT_ID, parentId);
        prefsEditor.commit();
    }

    public String getParentId() {
        return getPrefs().getString(PARENT_ID, null);
    }

    public void setClientId(String clientId) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(CLIENT_ID, clientId);
        prefsEditor.commit();
    }

    public String getClientId() {
        return getPrefs().getString(CLIENT_ID, null);
    }

    public void setFirstName(String firstname) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(FIRST_NAME, firstname);
        prefsEditor.commit();
    }

    public String getFirstName() {
        return getPrefs().getString(FIRST_NAME, null);
    }

    public void setUserName(String username) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(USER_NAME, username);
        prefsEditor.commit();
    }

    public String getUserName() {
        return getPrefs().getString(USER_NAME, null);
    }

    public void setDateOfBirth(String dob) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(DOB, dob);
        prefsEditor.commit();
    }

    public String getDateOfBirth() {
        return getPrefs().getString(DOB, null);
    }

    public void setMobile(String mobile) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(MOBILE, mobile);
        prefsEditor.commit();
    }

    public String getMobile() {
        return getPrefs().getString(MOBILE, null);
    }

    public void setMobileStatus(String mobile_status) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(MOBILE_STATUS, mobile_status);
        prefsEditor.commit();
    }

    public String getMobileStatus() {
        return getPrefs().getString(MOBILE_STATUS, null);
    }

    public void setEmail(String email) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(EMAIL, email);
        prefsEditor.commit();
    }

    public String getEmail() {
        return getPrefs().getString(EMAIL, null);
    }

    public void setEmailStatus(String email_status) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(EMAIL_STATUS, email_status);
        prefsEditor.commit();
    }

    public String getEmailStatus() {
        return getPrefs().getString(EMAIL_STATUS, null);
    }

    public void setState(String state) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(STATE, state);
        prefsEditor.commit();
    }

    public String getState() {
        return getPrefs().getString(STATE, null);
    }

    public void setCity(String city) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(CITY, city);
        prefsEditor.commit();
    }

    public String getCity() {
        return getPrefs().getString(CITY, null);
    }

    public void setPin(String pin) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(PIN, pin);
        prefsEditor.commit();
    }

    public String getPin() {
        return getPrefs().getString(PIN, null);
    }

    public void setAddress(String address) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(ADDRESS, address);
        prefsEditor.commit();
    }

    public String getAddress() {
        return getPrefs().getString(ADDRESS, null);
    }

    public void setAccountType(String accountType) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(ACCOUNT_TYPE, accountType);
        prefsEditor.commit();
    }

    public String getAccountType() {
        // Falls back to "flat" when nothing is stored, for example after clear, so
        // saveUserDetails' Guest check fails when the roles list is empty and no type was stored
        // before.
        return getPrefs().getString(ACCOUNT_TYPE, "flat");
    }

    public void setGcmToken(String gcmToken) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(GCM_TOKEN, gcmToken);
        prefsEditor.commit();
    }

    public String getGcmToken() {
        // Returns an empty default instead of null, so callers can call string methods on it
        // without a null check.
        return getPrefs().getString(GCM_TOKEN, "");
    }

    public void setProfileImage(String profileImage) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putString(PROFILE_IMAGE, profileImage);
        prefsEditor.commit();
    }

    public String getProfileImage() {
        return getPrefs().getString(PROFILE_IMAGE, null);
    }

    /**
     * Removes only the user id, which is enough for isLogin to report false; the rest of the
     * profile stays stored.
     */
    public void clearUser() {
        setUserId(null);
    }

    /**
     * Drops every key in the PREF_NAME file, including the account type and the activity-visible
     * flag, so their getters fall back to their defaults.
     */
    public void clear() {
        getPrefsEditor().clear().commit();
    }

    /**
     * Looked up anew on each call; the platform returns its cached instance for the same name
     * within a process.
     */
    protected SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveUserDetails(UserDetail userDetail) {
        getPrefsEditor();

        // Every role visited overwrites the account type, so the loop ends with the first active
        // flat role's type or, if no role qualifies, the last role's type; for example, roles
        // [Guest/Y, flat/N] leave "flat" stored and no parent id set.
        for (UserRole userRole : userDetail.user_roles) {
            setAccountType(userRole.account_type);

            // the first active "flat" role decides parent, client and flat
            if (userRole.account_type.equalsIgnoreCase("flat") && userRole.status.equalsIgnoreCase("Y")) {
                LogUtil.debug("ParentId: " + userRole.parent.$id);
                setParentId(userRole.parent.$id);
                // The employer id serves as both the client id and the flat id.
                setClientId(userRole.employer_id.$id);
                setFlat_id(userRole.employer_id.$id);
                break;
            } else {
                LogUtil.debug(userRole.account_type + " " + userRole.status);
            }
        }
        LogUtil.debug("ApplicationPref flat_id = " + getFlat_id());
        // Reads back the type the loop just stored: only a Guest type makes the user's own id the
        // client id, so a single role Guest/Y stores _id as clientId. An empty roles list leaves
        // the previously stored type in place.
        if (getAccountType().equalsIgnoreCase("Guest")) {
            setClientId(userDetail._id.$id);
        }

        setUserId(userDetail._id.$id);
        setUserName(userDetail.name);
        // The first word of the name (Atom's customer name)
        setFirstName(userDetail.name == null ? null : userDetail.name.split(" ")[0]);
        // A null in any of these fields removes the stored value instead of keeping the old one.
        setMobile(userDetail.mobile);
        setMobileStatus(userDetail.mobile_status);
        setEmail(userDetail.email);
        setEmailStatus(userDetail.email_status);
        setAddress(userDetail.address);
        setState(userDetail.state);
        setCity(userDetail.city);
        setPin(userDetail.pin);
        // A null or empty image keeps whatever profile image was stored before; otherwise the file
        // name is prefixed with the server photo folder path.
        if (!TextUtils.isEmpty(userDetail.image)) {
            setProfileImage(ServerHelper.PHOTO_FOLDER_URI_USER + userDetail.image);
        }
    }

    /**
     * Each call creates a separate editor, so an edit made on one is not seen through another
     * until it is committed.
     */
    protected SharedPreferences.Editor getPrefsEditor() {
        return getPrefs().edit();
    }

    /**
     * Defaults to false when the flag has never been set.
     */
    public boolean isActivityVisible() {
        return getPrefs().getBoolean(IS_ACTIVITY_VISIBLE, false);
    }

    public void setActivityVisible(boolean isActivityVisible) {
        SharedPreferences.Editor prefsEditor = getPrefsEditor();
        prefsEditor.putBoolean(IS_ACTIVITY_VISIBLE, isActivityVisible);
        prefsEditor.commit();
    }
}

package module.blu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers: connectivity, unit and date conversion, display names and the app's folders.
 */
public class AppUtility {
    /**
     * Where downloaded documents (bills, receipts, verification reports) are saved.
     */
    public static String documentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Taldadex/Documents";
    /**
     * Where captured photos are saved; only its last folder is created by the callers.
     */
    public static String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TaldadexImages";

    private static final String SERVER_DATE = "yyyyMMdd";
    private static final String SERVER_DATE_TIME = "yyyyMMddHHmmss";
    private static final String DISPLAY_DATE = "dd-MM-yyyy";

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * A server date (yyyyMMdd, or a date-time starting with it) as dd-MM-yyyy; any other text is
     * returned as it is.
     */
    public static String getConvertedDateOnly(String date) {
        return convert(date, SERVER_DATE, DISPLAY_DATE);
    }

    /**
     * month is 0-based, as Calendar.MONTH gives it.
     */
    public static String getConvertedDateOnly(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return new SimpleDateFormat(DISPLAY_DATE, Locale.US).format(calendar.getTime());
    }

    /**
     * A server date (yyyyMMdd) as yyyy-MM-dd.
     */
    public static String getConvertedDateOnlyRevers(String date) {
        return convert(date, SERVER_DATE, "yyyy-MM-dd");
    }

    /**
     * A server date-time (yyyyMMddHHmmss) as date and time, or as the date alone.
     */
    public static String getConvertedDateTime(String dateTime, boolean withTime) {
        return convert(dateTime, SERVER_DATE_TIME, withTime ? DISPLAY_DATE + " hh:mm a" : DISPLAY_DATE);
    }

    private static String convert(String value, String from, String to) {
        if (value == null || value.length() < from.length()) {
            return value;
        }
        try {
            SimpleDateFormat parser = new SimpleDateFormat(from, Locale.US);
            parser.setLenient(false);
            return new SimpleDateFormat(to, Locale.US).format(parser.parse(value.substring(0, from.length())));
        } catch (ParseException e) {
            return value;
        }
    }

    public static String getIDProofName(String proofKey) {
        switch (String.valueOf(proofKey)) {
            case AppConstatns.SEARCH_ADHAR:
                return "Adhaar Card";
            case AppConstatns.SEARCH_LICENSE:
                return "Driving License";
            case AppConstatns.SEARCH_OTHER_ID:
                return "Other ID Proof";
            case AppConstatns.SEARCH_PAN:
                return "PAN Card";
            case AppConstatns.SEARCH_PASSBOOK:
                return "Bank Passbook";
            case AppConstatns.SEARCH_PASSPORT:
                return "Indian Passport";
            case AppConstatns.SEARCH_RATION:
                return "Ration Card";
            case AppConstatns.SEARCH_VOTER_CARD:
                return "Voter Card";
            default:
                return proofKey;
        }
    }

    public static double getPercentage(int count, int total) {
        return total == 0 ? 0 : count * 100.0 / total;
    }

    public static String formatPrice(String price) {
        return "Rs. " + price;
    }

    /**
     * The map as k=v pairs joined by "&", values URL-encoded, with no leading "?".
     */
    public static String convertMapToUrl(HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            try {
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return builder.toString();
    }
}

package module.utils;

import android.util.Log;

/**
 * Debug logging under one tag. Accepts null messages, such as an exception's missing message.
 */
public class LogUtil {
    private static final String TAG = "Taldadex";

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}

/*
 * Runtime permission gate: the three public checks each pass a fixed request code and their
 * permission list to one shared loop, which returns true only when every listed permission is
 * already held.
 */
package module.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. Each returns true when the permissions are granted, and otherwise
 * asks for them with its request code, which the caller's onRequestPermissionsResult handles.
 */
public class PermissionUtility {
    public static final int REQUEST_STORAGE = 123;
    public static final int REQUEST_READ_PHONE_STATE = 124;
    public static final int REQUEST_WRITE_STORAGE = 125;

    public static boolean checkStoragePermission(Activity activity) {
        return check(activity, REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkReadPhoneStatePermission(Activity activity) {
        return check(activity, REQUEST_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkWriteStoragePermission(Activity activity) {
        return check(activity, REQUEST_WRITE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Stops at the first permission not yet granted and requests the whole list, not just the
     * missing one, so the storage check asks for read and write together; an empty list returns
     * true without asking.
     */
    private static boolean check(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}

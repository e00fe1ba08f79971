/*
 * Checks the profile screen against the seeded portal user: showing and editing the profile with a
 * new photo, handling photo results on a recreated screen, changing the password, and verifying
 * the mobile number by OTP. Dialog-driven steps find their dialog through ShadowAlertDialog and
 * fill its fields through the changePassword and enterOtp helpers. Image results are fed in by
 * registering byte streams for content URIs on the activity's content resolver. Network answers
 * are awaited with waitUntil on toasts or view text.
 */
package com.taldadex.android.profile;

import static com.taldadex.android.TestSupport.login;
import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import module.blu.AppUtility;
import module.blu.ServerHelper;
import module.data.ApplicationPrefs;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Test
    public void theProfileShowsAndAnEditWithAPhotoIsSaved() throws Exception {
        Portal portal = TestSupport.portal();
        login("resident@example.com", "resident123");
        MyProfileActivity activity = Robolectric.setupActivity(MyProfileActivity.class);
        assertEquals("Asha Resident", field(activity, R.id.my_profile_et_name).getText().toString());
        assertEquals("resident@example.com", ((TextView) activity.findViewById(R.id.my_profile_tv_email)).getText().toString());
        Spinner states = activity.findViewById(R.id.my_profile_spinner_state);
        // The state list loads asynchronously and has three entries; the user's saved state is
        // preselected.
        waitUntil(() -> states.getAdapter() != null && states.getAdapter().getCount() == 3);
        assertEquals("Maharashtra", states.getSelectedItem());

        field(activity, R.id.my_profile_et_name).setText("");
        activity.findViewById(R.id.my_profile_btn_submit).performClick();
        // An empty name is rejected on the field with an error, before anything is sent.
        assertEquals("Required", field(activity, R.id.my_profile_et_name).getError().toString());

        // a photo picked from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.my_profile_iv_profile).performClick();
        // Item 1 of the chooser is the gallery, which starts a pick activity for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A real 200×200 PNG is registered at the returned URI so the activity can read and decode
        // it.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));

        field(activity, R.id.my_profile_et_name).setText("Asha Rao");
        field(activity, R.id.my_profile_et_city).setText("Nagpur");
        activity.findViewById(R.id.my_profile_btn_submit).performClick();
        waitUntil(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject user = portal.find("users", "U1");
        assertEquals("Asha Rao", user.get("name").getAsString());
        assertEquals("Nagpur", user.get("city").getAsString());
        // The state was not touched, so the saved value stays Maharashtra.
        assertEquals("Maharashtra", user.get("state").getAsString());
        // The activity writes the picked photo under AppUtility.filePath; the image uploaded to
        // the portal must match that file byte for byte.
        File[] picked = new File(AppUtility.filePath).listFiles();
        try (InputStream in = new URL(ServerHelper.PHOTO_FOLDER_URI_USER + user.get("image").getAsString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(picked[0].toPath()), in.readAllBytes());
        }

        // A fresh screen reloads the saved name and city from the server.
        MyProfileActivity again = Robolectric.setupActivity(MyProfileActivity.class);
        assertEquals("Asha Rao", field(again, R.id.my_profile_et_name).getText().toString());
        assertEquals("Nagpur", field(again, R.id.my_profile_et_city).getText().toString());
    }

    @Test
    public void photoResultsOnARecreatedScreenAreShownOrRefusedWithoutACrash() throws Exception {
        TestSupport.portal();
        login("resident@example.com", "resident123");
        // as on a device, bytes that are no image decode to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // the system recreated the screen while the camera or gallery ran: the result comes after onStart, before layout
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).create().start().get();
        // A request-code 0 result with no data intent is refused with a toast instead of a crash.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("Invalid image file", ShadowToast.getTextOfLatestToast());
        Uri notes = Uri.parse("content://media/external/file/8");
        shadowOf(activity.getContentResolver()).registerInputStream(notes, new ByteArrayInputStream("notes".getBytes()));
        // Bytes that decode to no bitmap, delivered under request code 1, produce a second toast.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(notes));
        assertEquals(2, ShadowToast.shownToastCount());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        ImageView shown = activity.findViewById(R.id.my_profile_iv_profile);
        Drawable before = shown.getDrawable();
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(photo));
        // A valid PNG replaces the shown drawable even though the screen has not been laid out
        // yet.
        assertNotSame(before, shown.getDrawable());
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndTheNewOneLogsIn() throws Exception {
        TestSupport.portal();
        login("resident@example.com", "resident123");
        MyProfileActivity activity = Robolectric.setupActivity(MyProfileActivity.class);
        activity.findViewById(R.id.my_profile_tv_change_pw).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        changePassword(dialog, "wrong123");
        waitUntil(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password keeps the dialog open so the user can retry.
        assertTrue(dialog.isShowing());

        changePassword(dialog, "resident123");
        waitUntil(() -> "Password Changed Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // Logging in with the new password returns the same user, U1.
        assertEquals("U1", login("resident@example.com", "fresh456")._id.$id);
    }

    @Test
    public void theMobileIsVerifiedByOtpAfterAWrongOneAndAResend() throws Exception {
        Portal portal = TestSupport.portal();
        // Marking the number unverified makes the profile show the Verify action.
        portal.find("users", "U1").addProperty("mobile_status", "N");
        login("resident@example.com", "resident123");
        MyProfileActivity activity = Robolectric.setupActivity(MyProfileActivity.class);
        TextView verify = activity.findViewById(R.id.my_profile_tv_verify);
        assertEquals("Verify", verify.getText().toString());

        verify.performClick();
        Dialog first = otpDialog(null);
        // portal.otp returns the code issued for the number, and the next line enters a different
        // six-digit code so the first attempt is sure to fail.
        String code = portal.otp("9876543210");
        enterOtp(first, code.equals("111111") ? "222222" : "111111");
        Dialog progress = ShadowDialog.getLatestDialog();
        // The failed check closes its progress dialog but keeps the OTP dialog open and leaves the
        // stored status at "N".
        waitUntil(() -> !progress.isShowing());
        assertTrue(first.isShowing());
        assertEquals("N", ApplicationPrefs.getInstance(activity).getMobileStatus());

        // A resend opens a new OTP dialog; passing the old one makes the lookup skip it.
        first.findViewById(R.id.dialog_verify_number_tv_resend).performClick();
        Dialog second = otpDialog(first);
        enterOtp(second, portal.otp("9876543210"));
        waitUntil(() -> "Verified".equals(verify.getText().toString()));
        assertFalse(second.isShowing());
        // A correct code updates the label, closes the dialog and stores "Y" on the portal user.
        assertEquals("Y", portal.find("users", "U1").get("mobile_status").getAsString());
    }

    /** The OTP dialog shown after the given one (any, when null). */
    private static Dialog otpDialog(Dialog after) throws InterruptedException {
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitUntil(() -> {
            // Only a showing dialog with an OTP field counts, so progress dialogs and the excluded
            // earlier dialog are passed over.
            Dialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != after && latest.isShowing()
                    && latest.findViewById(R.id.dialog_verify_number_et_otp) != null) {
                found.set(latest);
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static void enterOtp(Dialog dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.dialog_verify_number_et_otp)).setText(otp);
        dialog.findViewById(R.id.dialog_verify_number_tv_submit).performClick();
    }

    private static void changePassword(Dialog dialog, String old) {
        ((EditText) dialog.findViewById(R.id.dialog_change_pw_et_old)).setText(old);
        ((EditText) dialog.findViewById(R.id.dialog_change_pw_et_new)).setText("fresh456");
        ((EditText) dialog.findViewById(R.id.dialog_change_pw_et_confirm)).setText("fresh456");
        dialog.findViewById(R.id.dialog_change_pw_tv_continue).performClick();
    }

    private static EditText field(Activity activity, int id) {
        // The generic findViewById infers EditText from the return type, so no cast is written.
        return activity.findViewById(id);
    }

}

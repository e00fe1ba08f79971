/*
 * Walks a new resident through the whole registration chain under Robolectric. It runs sign-up by
 * mobile and OTP with a society picked, then the flat form, then the verifications screen with its
 * worker-attachment dialog, the mobile and email OTPs and a password, and it ends on the main
 * screen. Each screen is built from the intent its predecessor started, located by follow, and
 * every OTP is read from the portal when it is needed. The final checks cover the saved prefs and
 * the portal rows: the user's password, the flat's status, and which of the two workers lists the
 * flat as an employer.
 */
package com.taldadex.android.login_registration_forgotpw;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.login_registration_forgotpw.signup.SignUpActivity;
import com.taldadex.android.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import module.bin.ParcelUserDetail;
import module.data.ApplicationPrefs;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registersAResidentOnAFlatWithATemporaryPasswordAndOpensItsHome() throws Exception {
        Portal portal = TestSupport.portal();
        // sign-up: the mobile, its OTP, a name, "yes" to a society, the society
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.et_mail_number, "9811122233");
        click(signUp, R.id.btn_proceed);
        waitUntil(() -> signUp.findViewById(R.id.ll_verify).getVisibility() == View.VISIBLE);
        // The OTP is read from the portal only after the verify layout appears, since it is issued
        // by the answer to proceed.
        type(signUp, R.id.et_otp, portal.otp("9811122233"));
        click(signUp, R.id.btn_verify);
        waitUntil(() -> signUp.findViewById(R.id.ll_after_verification_container).getVisibility() == View.VISIBLE);
        type(signUp, R.id.et_name, "Kiran Rao");
        click(signUp, R.id.btn_yes);
        Spinner societies = signUp.findViewById(R.id.spinner_society);
        waitUntil(() -> societies.getAdapter() != null);
        // Picking a society is what starts the flat form; no button is clicked before follow waits
        // for RegisterActivity_1.
        societies.setSelection(1);
        Activity form = follow(signUp, RegisterActivity_1.class);

        // the flat: its address filled and locked, no state, so one is picked; the temporary password
        EditText address = form.findViewById(R.id.register_1_et_address_1);
        // The address fills from the chosen flat asynchronously and must then be locked, while the
        // name and mobile carry over from sign-up.
        waitUntil(() -> address.getText().toString().equals("A-102, Green Park"));
        assertFalse(address.isEnabled());
        assertEquals("Kiran Rao", text(form, R.id.register_1_et_name));
        assertEquals("9811122233", text(form, R.id.register_1_et_mobile));
        // The state picker is visible because the flat has no state, and picking position 1 yields
        // Karnataka in the parcel passed on.
        assertEquals(View.VISIBLE, form.findViewById(R.id.register_1_layout_state).getVisibility());
        Spinner states = form.findViewById(R.id.register_1_spinner_state);
        waitUntil(() -> states.getAdapter() != null);
        states.setSelection(1);
        type(form, R.id.register_1_et_email, "kiran@example.com");
        type(form, R.id.register_1_et_temp_password, "TEMP102");
        click(form, R.id.register_1_btn_next);
        Activity verify = follow(form, RegisterVerifications.class);
        // The verifications screen receives everything entered so far as a ParcelUserDetail extra.
        ParcelUserDetail parcel = verify.getIntent().getParcelableExtra("parcelUserDetail");
        assertEquals("Karnataka", parcel.state);

        // the flat's two temporary workers, one at a time: the first attached, the second declined
        AlertDialog workers = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView list = workers.findViewById(R.id.dialog_attach_worker_recycler);
        List<String> shown = new ArrayList<>();
        // The dialog lists one worker at a time, so each pass waits for a single row, records its
        // name, answers it and runs the looper so the next worker replaces it. The first answer is
        // yes and the second is no.
        for (int answer : new int[]{R.id.item_worker_attach_attach_radio_yes, R.id.item_worker_attach_attach_radio_no}) {
            waitUntil(() -> list.getChildCount() == 1);
            shown.add(((TextView) list.getChildAt(0).findViewById(R.id.item_worker_attach_tv_name)).getText().toString());
            list.getChildAt(0).findViewById(answer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[Ramesh Kumar, Lakshmi Bai]", shown.toString());
        TextView done = workers.findViewById(R.id.dialog_attach_worker_tv_done);
        // The done button is awaited only after both answers, and clicking it closes the dialog.
        waitUntil(() -> done.getVisibility() == View.VISIBLE);
        done.performClick();
        assertFalse(workers.isShowing());

        // the mobile's OTP, the email's OTP, a password
        click(verify, R.id.register_verifications_tv_send_otp);
        waitUntil(() -> verify.findViewById(R.id.register_verifications_layout_number_otp).getVisibility() == View.VISIBLE);
        type(verify, R.id.register_verifications_et_otp, portal.otp("9811122233"));
        click(verify, R.id.register_verifications_tv_verify_otp);
        waitUntil(() -> verify.findViewById(R.id.register_verifications_layout_email).getVisibility() == View.VISIBLE);
        click(verify, R.id.register_verifications_tv_send_email);
        waitUntil(() -> verify.findViewById(R.id.register_verifications_layout_email_otp).getVisibility() == View.VISIBLE);
        // The first email code is kept so the resend can be detected by the stored code changing;
        // the new code is the one typed.
        String firstCode = portal.otp("kiran@example.com");
        click(verify, R.id.register_verifications_tv_resend_email);
        waitUntil(() -> !firstCode.equals(portal.otp("kiran@example.com")));
        type(verify, R.id.register_verifications_et_email_otp, portal.otp("kiran@example.com"));
        click(verify, R.id.register_verifications_tv_verify_email);
        waitUntil(() -> verify.findViewById(R.id.register_verifications_layout_pw).getVisibility() == View.VISIBLE);
        // The password contains a plus sign and an ampersand, and the final check compares the
        // stored value with it character for character.
        type(verify, R.id.register_verifications_et_pw, "kiran+12&3");
        type(verify, R.id.register_verifications_et_c_pw, "kiran+12&3");
        click(verify, R.id.register_verifications_tv_done);
        // Overlay drawing is allowed before MainActivity is built, as EventsTest also does before
        // it sets up the main screen.
        ShadowSettings.setCanDrawOverlays(true);
        Activity main = follow(verify, MainActivity.class);

        ApplicationPrefs prefs = ApplicationPrefs.getInstance(main);
        // FLAT2 is the flat reached through the society spinner. Its status becomes Y, W2 (the
        // attached worker) lists it as an employer, and W3 (declined) does not.
        assertEquals("FLAT2", prefs.getFlat_id());
        assertEquals("flat", prefs.getAccountType());
        assertEquals("kiran+12&3", portal.find("users", prefs.getUserId()).get("password").getAsString());
        assertEquals("Y", portal.find("flats", "FLAT2").get("status").getAsString());
        assertTrue(employers(portal, "W2").contains("FLAT2"));
        assertFalse(employers(portal, "W3").contains("FLAT2"));
        TextView announcement = main.findViewById(R.id.home_tv_announcement_title);
        // The home announcement loads asynchronously, so its title is polled.
        waitUntil(() -> announcement.getText().toString().equals("Water tank cleaning"));
    }

    /**
     * Waits for the activity to start the next screen and builds it. The earlier screens stay
     * resumed under Robolectric, where the society spinner may report its pick once more, so a
     * repeated start of an earlier screen is passed over.
     */
    private static Activity follow(Activity from, Class<? extends Activity> next) throws InterruptedException {
        // A one-element array holds the match because the lambda can capture only effectively
        // final locals.
        Intent[] intent = new Intent[1];
        waitUntil(() -> {
            // Each poll drains the queued starts until a match is found. Any other start must be a
            // repeat of RegisterActivity_1, or the assertion fails the test.
            for (Intent started; intent[0] == null && (started = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (started.getComponent().getClassName().equals(next.getName())) {
                    intent[0] = started;
                } else {
                    assertEquals(RegisterActivity_1.class.getName(), started.getComponent().getClassName());
                }
            }
            return intent[0] != null;
        });
        // The matched screen is built from the very intent that was started, so its extras are the
        // ones the previous screen put there.
        return Robolectric.buildActivity(next, intent[0]).setup().get();
    }

    /**
     * Collects the id of each employer object in the worker's work_history through Portal.id; an
     * empty history gives an empty list.
     */
    private static List<String> employers(Portal portal, String worker) {
        List<String> ids = new ArrayList<>();
        for (JsonElement job : portal.find("workers", worker).getAsJsonArray("work_history")) {
            ids.add(Portal.id(job.getAsJsonObject().getAsJsonObject("employer_id")));
        }
        return ids;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Runs the queued main-looper work after the click, so posted UI updates apply before the
        // next step.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Checks the login flow under Robolectric in three ways. First, it checks which screen the
 * launcher entry forwards to with no saved login, then with a resident and then with a guest.
 * Second, sign-up with a known address hands off to the login form, where a guest order, a wrong
 * password and a right password are tried. Third, the forgot-password dialog checks the address
 * before a new password is mailed. Every test starts from TestSupport.portal(), and
 * ApplicationPrefs is cleared by hand where one saved login must not carry into the next launch.
 */
package com.taldadex.android.login_registration_forgotpw;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.independent_user.IndependentUserActivity;
import com.taldadex.android.independent_user.OrderNowActivity;
import com.taldadex.android.login_registration_forgotpw.signup.SignUpActivity;
import com.taldadex.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import module.data.ApplicationPrefs;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void theLauncherOpensSignUpFirstThenTheHomeOfTheSavedLogin() throws Exception {
        TestSupport.portal();
        // With only the portal set up and no login saved, the launcher forwards to sign-up.
        assertEquals(SignUpActivity.class.getName(), next(launch()));

        TestSupport.login("resident@example.com", "resident123");
        assertEquals(MainActivity.class.getName(), next(launch()));

        // The resident's saved login is cleared before the guest logs in, so the third launch sees
        // only the guest and forwards to IndependentUserActivity.
        ApplicationPrefs.getInstance(RuntimeEnvironment.getApplication()).clear();
        TestSupport.login("guest@example.com", "guest123");
        assertEquals(IndependentUserActivity.class.getName(), next(launch()));
    }

    @Test
    public void anExistingAccountAtSignUpLogsInUploadsTheTokenAndOpensItsHome() throws Exception {
        Portal portal = TestSupport.portal();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.et_mail_number)).setText("resident@example.com");
        click(signUp, R.id.btn_proceed);
        // The account check answers asynchronously, so the toast is asserted only after a started
        // activity has been seen.
        waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals("Account exists, please login", ShadowToast.getTextOfLatestToast());
        Intent form = shadowOf(signUp).getNextStartedActivity();

        // The form intent from sign-up carries the typed address, which the login screen puts into
        // its email field.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, form).setup().get();
        assertEquals("resident@example.com", ((EditText) login.findViewById(R.id.login_et_email)).getText().toString());
        click(login, R.id.login_btn_guest_order);
        // The guest-order button starts OrderNowActivity without any password being entered.
        assertEquals(OrderNowActivity.class.getName(), next(login));

        ((EditText) login.findViewById(R.id.login_et_pw)).setText("wrong");
        click(login, R.id.login_btn);
        // A wrong password leaves the screen in place with a toast, and the correct one is then
        // typed into the same field.
        waitUntil(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.login_et_pw)).setText("resident123");
        click(login, R.id.login_btn);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(login));
        // After a successful login, user U1 holds an fcm_token and the prefs hold the resident's
        // flat id, both checked straight after the home screen starts.
        assertTrue(portal.find("users", "U1").has("fcm_token"));
        assertEquals("FLAT1", ApplicationPrefs.getInstance(login).getFlat_id());
    }

    @Test
    public void forgotPasswordRefusesAnInvalidEmailAndMailsANewPassword() throws Exception {
        Portal portal = TestSupport.portal();
        // The email arrives here through createIntent, not through the sign-up hand-off.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.createIntent(RuntimeEnvironment.getApplication(), "guest@example.com")).setup().get();
        click(login, R.id.login_tv_forgot_pw);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = dialog.findViewById(R.id.dialog_forgot_pw_et_email);
        email.setText("guest.example.com");
        dialog.findViewById(R.id.dialog_forgot_pw_tv_continue).performClick();
        // An address without an @ is refused inside the dialog, which stays open with the error
        // set on the field.
        assertEquals("Invalid email", email.getError().toString());
        assertTrue(dialog.isShowing());

        // an address with a plus sign reaches the server as typed
        portal.find("users", "U2").addProperty("email", "guest+home@example.com");
        email.setText("guest+home@example.com");
        dialog.findViewById(R.id.dialog_forgot_pw_tv_continue).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertEquals("New password sent to your registered Email!", ShadowToast.getTextOfLatestToast());
        // The stored password must differ from the old one, and the login screen must not be
        // finishing.
        assertNotEquals("guest123", portal.find("users", "U2").get("password").getAsString());
        assertFalse(login.isFinishing());
    }

    /** The manifest's launcher activity, started as the launcher starts it. */
    private static Activity launch() {
        // setPackage limits the query to this app, so get(0) is its own launcher entry; the name
        // is asserted to be LoginActivity before the activity is built from that same intent.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        assertEquals(LoginActivity.class.getName(), name);
        return Robolectric.buildActivity(LoginActivity.class, intent.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
    }

    private static String next(Activity activity) {
        // Pops the next started intent, so two calls read two different starts; if nothing was
        // started, the null intent makes getComponent throw.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A click, then the main looper run (ButterKnife's click guard re-arms there). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

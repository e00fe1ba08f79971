/*
 * Tests sign-up for a user without a society under Robolectric. An email is proceeded, a wrong OTP
 * is refused and the right one accepted, and a name is given with no society. A short password is
 * then refused, and a valid one saves the account and opens IndependentUserActivity. A second test
 * destroys the screen while its request is held open and checks that nothing starts afterwards.
 * Both tests read OTPs and user rows from the portal, and the click helper runs the main looper
 * after each tap.
 */
package com.taldadex.android.login_registration_forgotpw.signup;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.independent_user.IndependentUserActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import module.app.AppController;
import module.data.ApplicationPrefs;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signsUpAnIndependentUserRefusingAWrongOtpAndAShortPassword() throws Exception {
        Portal portal = TestSupport.portal();
        AtomicInteger answers = new AtomicInteger();
        // Counts each finished request on the app's request queue; after proceed and one verify, a
        // count of two means the wrong OTP has been answered.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> answers.incrementAndGet());
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.et_mail_number, "new.person@example.com");
        click(signUp, R.id.btn_proceed);
        waitUntil(() -> signUp.findViewById(R.id.ll_verify).getVisibility() == View.VISIBLE);
        assertEquals("An OTP has been sent to your email new.person@example.com", text(signUp, R.id.tv_otp_message));

        String otp = portal.otp("new.person@example.com");
        // Types six digits that differ from the real code: 000000, or 111111 when 000000 is the
        // code.
        type(signUp, R.id.et_otp, otp.equals("000000") ? "111111" : "000000");
        click(signUp, R.id.btn_verify);
        waitUntil(() -> answers.get() == 2);
        // The verify section stays visible after the wrong code, so sign-up has not moved on.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.ll_verify).getVisibility());
        type(signUp, R.id.et_otp, otp);
        click(signUp, R.id.btn_verify);
        waitUntil(() -> signUp.findViewById(R.id.ll_after_verification_container).getVisibility() == View.VISIBLE);

        type(signUp, R.id.et_name, "New Person");
        click(signUp, R.id.btn_no);
        type(signUp, R.id.et_password, "abc");
        type(signUp, R.id.et_confirm_password, "abc");
        click(signUp, R.id.btn_save_password);
        // "abc" has 3 characters, below the minimum of 6, so the error lands on the layout and no
        // screen starts.
        assertEquals("The password must have 6 to 15 characters",
                ((TextInputLayout) signUp.findViewById(R.id.til_password)).getError().toString());
        assertNull(shadowOf(signUp).peekNextStartedActivity());

        type(signUp, R.id.et_password, "secret12");
        type(signUp, R.id.et_confirm_password, "secret12");
        click(signUp, R.id.btn_save_password);
        waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(IndependentUserActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        ApplicationPrefs prefs = ApplicationPrefs.getInstance(signUp);
        // An account made with "no" to a society is stored with the Guest type.
        assertEquals("Guest", prefs.getAccountType());
        assertEquals("New Person", portal.find("users", prefs.getUserId()).get("name").getAsString());
        assertEquals("secret12", portal.find("users", prefs.getUserId()).get("password").getAsString());
    }

    @Test
    public void leavingSignUpBeforeItsAnswerArrivesEndsQuietly() throws Exception {
        Portal portal = TestSupport.portal();
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        type(screen.get(), R.id.et_mail_number, "resident@example.com");
        synchronized (portal) { // the stand-in answers once the screen is gone
            click(screen.get(), R.id.btn_proceed);
            screen.pause().stop().destroy();
        }
        // The sleep gives the held answer time to arrive after the lock is released, and idling
        // the looper runs whatever it posted; a destroyed screen must start nothing.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen.get()).peekNextStartedActivity());
    }

    private static void type(SignUpActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(SignUpActivity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** A click, then the main looper run (ButterKnife's click guard re-arms there). */
    private static void click(SignUpActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

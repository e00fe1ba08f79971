/*
 * Checks, for a logged-in guest, that IndependentUserActivity's home icons open the workers,
 * order-now and verification-orders screens, and that logout ends the login. It also checks that
 * WorkerManagementActivity keeps its pager page when recreated.
 */
package com.taldadex.android.independent_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.login_registration_forgotpw.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import module.data.ApplicationPrefs;

@RunWith(RobolectricTestRunner.class)
public class IndependentUserActivityTest {

    @Test
    public void itsHomeOpensWorkersOrderNowAndVerificationOrdersAndLogoutClearsTheLogin() throws Exception {
        TestSupport.portal();
        TestSupport.login("guest@example.com", "guest123");
        IndependentUserActivity home = Robolectric.buildActivity(IndependentUserActivity.class).setup().get();

        // icons[i] must open opened[i], so the two arrays have to stay the same length and in the
        // same order.
        int[] icons = {R.id.home_iv_workers, R.id.home_iv_order_now, R.id.home_iv_verification_orders};
        Class<?>[] opened = {WorkerManagementActivity.class, OrderNowActivity.class, VerificationOrdersActivity.class};
        for (int i = 0; i < icons.length; i++) {
            click(home, icons[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            assertEquals(opened[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // The menu button opens the slider, and the logout entry is clicked from there.
        click(home, R.id.actionbar_menu);
        click(home, R.id.slider_logout);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK. The stored login flag is
        // cleared, and the home screen finishes.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(ApplicationPrefs.getInstance(home).isLogin());
        assertTrue(home.isFinishing());
    }

    @Test
    public void turningThePhoneKeepsTheWorkersTabInView() throws Exception {
        TestSupport.portal();
        TestSupport.login("guest@example.com", "guest123");
        ActivityController<WorkerManagementActivity> screen = Robolectric.buildActivity(WorkerManagementActivity.class).setup();
        ((ViewPager) screen.get().findViewById(R.id.manage_worker_viewpager)).setCurrentItem(2);
        // recreate() stands in for turning the phone. The idle lets the rebuilt pager restore its
        // state before page 2 is checked.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) screen.get().findViewById(R.id.manage_worker_viewpager)).getCurrentItem());
    }

    /** A click, then the main looper run (ButterKnife's click guard re-arms there). */
    private static void click(IndependentUserActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

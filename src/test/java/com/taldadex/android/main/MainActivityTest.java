/*
 * One Robolectric test drives MainActivity, after a login, through its navigation drawer, its tab
 * strip and finally logout, which must come last because it finishes the activity. fromDrawer
 * opens the drawer from the action-bar menu button, taps an entry, and lets slide move the drawer
 * animation frame by frame until it settles. Some entries start another activity, checked through
 * the recorded intent. The others only move the main ViewPager, checked through its current item.
 */
package com.taldadex.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.about.AboutActivity;
import com.taldadex.android.bill_payment.BillPaymentActivity;
import com.taldadex.android.login_registration_forgotpw.LoginActivity;
import com.taldadex.android.orders.MyOrdersActivity;
import com.taldadex.android.profile.MyProfileActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import module.data.ApplicationPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theDrawerOpensEachScreenEachTabShowsItsPageAndLogoutClearsTheLogin() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        MainActivity main = TestSupport.openMain(0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // what getInstance hands out is this running activity, with its views
        assertSame(pager, MainActivity.getInstance().mainViewPager);
        // the pages set the title while the bar is first measured: it fills the bar
        assertTrue(((TextView) main.findViewById(R.id.actionbar_title)).getWidth() > 0);

        // screens and opened are parallel arrays: entry i must start the activity at index i.
        int[] screens = {R.id.slider_my_profile, R.id.slider_my_order, R.id.slider_my_bill_payment, R.id.slider_about};
        Class<?>[] opened = {MyProfileActivity.class, MyOrdersActivity.class, BillPaymentActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            fromDrawer(main, screens[i]);
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // These entries start nothing and only switch pages. For example, the neighbours entry
        // must leave the pager at index 1.
        int[] pages = {R.id.slider_neighbours, R.id.slider_manage_workers, R.id.slider_manage_message, R.id.slider_event};
        int[] index = {1, 2, 3, 4};
        for (int i = 0; i < pages.length; i++) {
            fromDrawer(main, pages[i]);
            assertEquals(index[i], pager.getCurrentItem());
        }
        // fromDrawer's closing slide must have finished after the last entry, so the drawer is
        // shut.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // each tab's page: its own view is shown in the pager
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        // Each id belongs to one page's layout only, so finding it under the pager shows that tab
        // i's page was built. titles follows the same order.
        int[] pageViews = {R.id.home_iv_poll, R.id.my_neighbours_recyclerview, R.id.manage_workers_main_container,
                R.id.manage_message_viewpager, R.id.events_custom_calendar, R.id.fab};
        String[] titles = {"Home", "Neighbours", "Workers", "Messages", "Events", "Complaints"};
        for (int i = 0; i < pageViews.length; i++) {
            tabs.getTabAt(i).select();
            // The page change is handled on the main looper, which must be idled before the
            // current item is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            assertNotNull(pager.findViewById(pageViews[i]));
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }

        fromDrawer(main, R.id.slider_logout);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so no screen of the ended
        // session stays on the back stack.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(ApplicationPrefs.getInstance(main).isLogin());
        assertTrue(main.isFinishing());
    }

    /** Opens the drawer from the action bar, then taps one of its entries. */
    private static void fromDrawer(MainActivity main, int entry) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.actionbar_menu).performClick();
        // Without slide the drawer would stay mid-animation and the next assertion would see it
        // closed.
        slide(drawer, true);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(entry).performClick();
        slide(drawer, false);
    }

    /** The drawer's slide, frame by frame (a device moves it on each frame it draws), until it is open or shut. */
    private static void slide(DrawerLayout drawer, boolean open) {
        // The loop is capped at 60 frames of 16 ms, about one second, so a drawer that never
        // settles ends the loop instead of hanging, and the caller's assertion then fails.
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START) != open; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer one animation step, as drawing a frame would on a
            // device.
            drawer.computeScroll();
        }
    }
}

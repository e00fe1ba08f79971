/*
 * Drives the pending and previous tabs of the worker management screen against the portal, and
 * checks both what the screens show and the employment records the portal holds afterwards. Each
 * test seeds the portal, logs in, hosts the screen through ManageWorkersScreens.host, selects a
 * tab, waits for its list to fill, then opens or long-presses a row; a row's detail opens in that
 * tab's own container. Portal answers arrive asynchronously, so each check that depends on one
 * comes after waitForAnswers or a waitUntil, not straight after the click.
 */
package com.taldadex.android.manage_workers;

import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.employment;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.host;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.open;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.options;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.pickDate;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.rows;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.selectTab;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.tab;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.text;
import static com.taldadex.android.search.WorkerScreens.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class PendingAndPreviousWorkersTest {

    @Test
    public void aPendingWorkerIsVerifiedOnlyWithTheirOtpAndBecomesCurrent() throws Exception {
        Portal portal = TestSupport.portal();
        // Login must come before host, because host picks MainActivity or WorkerManagementActivity
        // from the account type stored in ApplicationPrefs.
        TestSupport.login("resident@example.com", "resident123");
        ManageWorkersFragment screen = host();
        // Position 1 is the pending tab; the pager creates its page on selection, so tab can find
        // it only after this.
        selectTab(screen, 1);
        PendingConfirmationFragment pending = tab(screen, PendingConfirmationFragment.class);
        // Exactly one pending employment is expected for this resident; rows also waits for the
        // first row to be laid out, so getChildAt(0) is not null.
        RecyclerView list = rows(pending, R.id.pending_confirmation_recycler, 1);
        assertEquals("Ramesh Kumar", text(list.getChildAt(0), R.id.item_worker_tv_name));

        View detail = open(pending, list, 0, R.id.pending_worker_container);
        // The detail fills from a portal answer, so its labels and the hidden button bar are read
        // only after that answer lands.
        waitForAnswers();
        assertEquals("Not Verified", text(detail, R.id.manage_worker_detail_tv_verification));
        assertEquals(":  pending", text(detail, R.id.manage_worker_detail_tv_status));
        assertEquals(View.GONE, detail.findViewById(R.id.manage_worker_detail_layout_buttons).getVisibility());
        EditText otp = detail.findViewById(R.id.manage_worker_detail_et_otp);
        // Five characters fail the local length check: the field gets an error and no request is
        // sent.
        otp.setText("12345");
        detail.findViewById(R.id.manage_worker_detail_tv_verify).performClick();
        assertEquals("OTP must be 6 characters long", otp.getError().toString());
        // Six characters pass the length check and reach the portal, which rejects the code with a
        // toast and leaves the employment pending.
        otp.setText("000000");
        detail.findViewById(R.id.manage_worker_detail_tv_verify).performClick();
        waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pending", employment(portal, "W2", "E2").get("current_status").getAsString());

        detail.findViewById(R.id.manage_worker_detail_tv_resend).performClick();
        waitUntil(() -> "OTP sent".equals(ShadowToast.getTextOfLatestToast()));
        // The resend issues a fresh code, and portal.otp reads back the valid one, so this verify
        // succeeds.
        otp.setText(portal.otp("9000000002"));
        detail.findViewById(R.id.manage_worker_detail_tv_verify).performClick();
        waitUntil(() -> "Verification Successful!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("current", employment(portal, "W2", "E2").get("current_status").getAsString());

        selectTab(screen, 0);
        // The current list reuses the pending list's view id. Three rows means the resident's two
        // current workers plus the newly verified one, which sorts to index 1.
        RecyclerView current = rows(tab(screen, CurrentWorkersFragment.class), R.id.pending_confirmation_recycler, 3);
        assertEquals("Ramesh Kumar", text(current.getChildAt(1), R.id.item_worker_tv_name));
    }

    @Test
    public void aWorkerVerifiedAfterTheirDetailWasLeftStillBecomesCurrent() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        ManageWorkersFragment screen = host();
        selectTab(screen, 1);
        PendingConfirmationFragment pending = tab(screen, PendingConfirmationFragment.class);
        View detail = open(pending, rows(pending, R.id.pending_confirmation_recycler, 1), 0, R.id.pending_worker_container);
        waitForAnswers();
        ((EditText) detail.findViewById(R.id.manage_worker_detail_et_otp)).setText(portal.sendOtp("9000000002"));
        detail.findViewById(R.id.manage_worker_detail_tv_verify).performClick();
        pending.getChildFragmentManager().popBackStackImmediate(); // Back before the answer
        waitForAnswers();
        // The verify request completes and is applied even though the detail fragment that sent it
        // was popped.
        assertEquals("current", employment(portal, "W2", "E2").get("current_status").getAsString());
    }

    @Test
    public void previousWorkersOpenToAReadOnlyDetail() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        ManageWorkersFragment screen = host();
        selectTab(screen, 2);
        PreviousWorkerFragment previous = tab(screen, PreviousWorkerFragment.class);
        RecyclerView list = rows(previous, R.id.previous_worker_recycler, 1);
        assertEquals("Lakshmi Bai", text(list.getChildAt(0), R.id.item_worker_tv_name));

        View detail = open(previous, list, 0, R.id.previous_worker_container);
        // The address only appears once the detail's request answers, so waiting on it also covers
        // the other fields.
        waitUntil(() -> text(detail, R.id.manage_worker_detail_tv_address).equals("Old Market, Ahmedabad, Gujarat, 380001"));
        assertEquals(":  previous", text(detail, R.id.manage_worker_detail_tv_status));
        assertEquals("Not Verified", text(detail, R.id.manage_worker_detail_tv_verification));
        // Dates are shown as day-month-year with the same ":  " prefix as the status line.
        assertEquals(":  01-01-2023", text(detail, R.id.manage_worker_detail_tv_workingfrom));
        assertEquals(View.GONE, detail.findViewById(R.id.manage_worker_detail_layout_buttons).getVisibility());
        // A previous worker gets neither the action buttons nor the OTP section, so the detail is
        // read-only.
        assertEquals(View.GONE, detail.findViewById(R.id.manage_worker_detail_layout_verification).getVisibility());
    }

    @Test
    public void aGuestListsItsOwnWorkersWithoutBlockOrUpdateAndTerminatesOne() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("guest@example.com", "guest123");
        ManageWorkersFragment screen = host();
        // The action bar title sits outside the fragment's view, so it is read from the whole
        // window.
        assertEquals("Manage Workers", text(screen.getActivity().getWindow().getDecorView(), R.id.actionbar_title));
        RecyclerView list = rows(tab(screen, CurrentWorkersFragment.class), R.id.pending_confirmation_recycler, 1);
        // With a count of 0, rows skips the laid-out-child check, so an empty pending list still
        // satisfies the wait.
        rows(tab(screen, PendingConfirmationFragment.class), R.id.pending_confirmation_recycler, 0);
        assertEquals("Lakshmi Bai", text(list.getChildAt(0), R.id.item_worker_tv_name));

        options(list, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // For a guest, options 2 and 5 (block and update) are hidden; only terminate is used
        // below.
        assertEquals(View.GONE, options.findViewById(R.id.dialog_worker_options_tv_2).getVisibility());
        assertEquals(View.GONE, options.findViewById(R.id.dialog_worker_options_tv_5).getVisibility());
        options.findViewById(R.id.dialog_worker_options_tv_3).performClick();
        AlertDialog terminate = ShadowAlertDialog.getLatestAlertDialog();
        // The month argument is 0-based, so 5 is the sixth month.
        pickDate(terminate.findViewById(R.id.dialog_block_worker_tv_date), 2025, 5, 30);
        terminate.findViewById(R.id.dialog_block_worker_iv_lock).performClick();
        waitForAnswers();
        // Terminating changes the employment's status field to terminated; the previous tab below
        // then lists the same worker.
        assertEquals("terminated", employment(portal, "W3", "E4").get("status").getAsString());

        selectTab(screen, 2);
        RecyclerView previous = rows(tab(screen, PreviousWorkerFragment.class), R.id.previous_worker_recycler, 1);
        assertEquals("Lakshmi Bai", text(previous.getChildAt(0), R.id.item_worker_tv_name));

        screen.getActivity().findViewById(R.id.actionbar_back).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click guard re-arms there
        // The back arrow finishes the hosting activity instead of popping a fragment.
        assertTrue(screen.getActivity().isFinishing());
    }
}

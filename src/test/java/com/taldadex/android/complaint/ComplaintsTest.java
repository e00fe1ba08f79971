/*
 * Drives MainActivity's complaints tab through Robolectric against the Portal that
 * TestSupport.portal() seeds, covering the pending and previous lists, a new complaint, the timed
 * refresh, the OTP that starts a task, and the close-and-rate flow. Each test first calls
 * openComplaints, which logs in, opens tab 5 and waits for the pending list to have rows. row()
 * lays the list out so view holders exist for the asked positions. enterOtp spreads a
 * six-character code over the dialog's six boxes.
 */
package com.taldadex.android.complaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.main.MainActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

/** The resident's complaints, through MainActivity's Complaints tab. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintsTest {

    @Test
    public void pendingAndPreviousComplaintsAreListedAndAPreviousOneOpensToItsDetails() throws Exception {
        TestSupport.portal();
        MainActivity main = openComplaints();
        RecyclerView pending = main.findViewById(R.id.rv_pending);
        RecyclerView previous = main.findViewById(R.id.rv_previous);

        // The pending list must hold exactly these three complaints in this order. CMP0001 must
        // appear only in the previous list, as checked below.
        assertEquals(Arrays.asList("CMP0002", "CMP0003", "CMP0004"), TestSupport.names(pending, R.id.tv_complaint_id));
        assertEquals(Arrays.asList("in_process", "assigned", "open"), TestSupport.names(pending, R.id.tv_status));
        // An open complaint with no worker shows the text "pending" in place of a worker's name.
        assertEquals(Arrays.asList("Sunita Devi", "Sunita Devi", "pending"), TestSupport.names(pending, R.id.tv_assigned_to));
        assertEquals(Arrays.asList("2024-01-05"), TestSupport.names(previous, R.id.tv_date));
        // The test requires the card_text view to stay gone once the lists have rows.
        assertEquals(View.GONE, main.findViewById(R.id.card_text).getVisibility());
        // a holder that showed the in-process row, bound again to the assigned one
        RecyclerView.ViewHolder holder = pending.getAdapter().createViewHolder(pending, 0);
        // One holder is bound first to position 0 (in process) and then to position 1 (assigned).
        // The assigned row must relabel the button to "Start Task" rather than keep the label left
        // by the earlier row.
        pending.getAdapter().bindViewHolder(holder, 0);
        pending.getAdapter().bindViewHolder(holder, 1);
        assertEquals("Start Task", ((TextView) holder.itemView.findViewById(R.id.btn_initiate_task)).getText().toString());

        // The row has to be laid out first (see row()) before its type text is clicked. The click
        // must open a details dialog for CMP0001.
        row(previous, 0).findViewById(R.id.tv_complaint_type).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("CMP0001", text(details, R.id.tv_complaint_id));
        assertEquals("2024-01-05", text(details, R.id.tv_complaint_date));
        assertEquals("Fan not working", text(details, R.id.tv_complaint_type));
        assertEquals("The bedroom fan does not start.", text(details, R.id.tv_complaint_details));
        assertEquals("Sunita Devi", text(details, R.id.tv_complaint_assigned_to));
    }

    @Test
    public void aNewComplaintNeedsASubjectAndShowsAsPendingWithOneRefreshEveryFiveSeconds() throws Exception {
        Portal portal = TestSupport.portal();
        MainActivity main = openComplaints();
        RecyclerView pending = main.findViewById(R.id.rv_pending);
        Spinner type = main.findViewById(R.id.spinner_complainttype);
        // The spinner's adapter is filled asynchronously, so the count can only be read after
        // waiting.
        TestSupport.waitUntil(() -> type.getAdapter() != null);
        // The spinner has four entries, and index 1 ("Plumbing") is the type chosen below.
        assertEquals(4, type.getAdapter().getCount());
        assertEquals("Plumbing", type.getAdapter().getItem(1));

        main.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_complaint).getVisibility());
        ((EditText) main.findViewById(R.id.edit_description)).setText("Water on the floor");
        type.setSelection(1);
        // There is a description and a type but no subject, so submitting must toast and post
        // nothing. The complaints table stays at its seeded five rows.
        main.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please Enter subject", ShadowToast.getTextOfLatestToast());
        assertEquals(5, portal.table("complaints").size());

        ((EditText) main.findViewById(R.id.edit_subject)).setText("Pipe burst");
        main.findViewById(R.id.btn_submit).performClick();
        // The id tv_comalaint_type is used as it stands. The new subject appears once the list has
        // been fetched again.
        TestSupport.waitUntil(() -> TestSupport.names(pending, R.id.tv_comalaint_type).contains("Pipe burst"));
        assertEquals(View.GONE, main.findViewById(R.id.layout_complaint).getVisibility());
        // The new complaint is added at the end with status open, next to the seeded open one.
        assertEquals(Arrays.asList("in_process", "assigned", "open", "open"), TestSupport.names(pending, R.id.tv_status));

        // two open complaints now: the list is still fetched once per five seconds, not once per open one
        RecyclerView.Adapter before = pending.getAdapter();
        // Moving the main looper's clock five seconds fires the refresh timer. A new adapter
        // instance shows that the list was fetched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitUntil(() -> pending.getAdapter() != before);
        // The half-second sleep lets any further background responses arrive, and the idle
        // delivers them. A count of four shows that no second fetch appended the rows again.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pending.getAdapter().getItemCount());
    }

    @Test
    public void aCardAnswersWhileARefreshIsOnItsWayAndPollingEndsWithTheScreen() throws Exception {
        TestSupport.portal();
        MainActivity main = openComplaints();
        RecyclerView pending = main.findViewById(R.id.rv_pending);
        // This holds the button of the open row (position 2) from the list as it was before the
        // refresh.
        View openCard = row(pending, 2).findViewById(R.id.btn_initiate_task);
        RecyclerView.Adapter before = pending.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The old card is clicked after the timer has fired but before the new list arrives. It
        // must still answer, and the open complaint has no worker, hence the toast.
        openCard.performClick();
        assertEquals("Worker not assigned", ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> pending.getAdapter() != before);
        assertEquals(3, pending.getAdapter().getItemCount());

        // another tab and back: a new list takes the old one's place, and the old one stops refreshing
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // Jumping to tab 0 and back to tab 5 without animation replaces the complaints list. The
        // idle runs the pending fragment transactions.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        // pending still points at the old RecyclerView, so its adapter must stay the same instance
        // after another five seconds and a pause. That shows the old list stopped polling.
        RecyclerView.Adapter left = pending.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(left, pending.getAdapter());
    }

    @Test
    public void anAssignedComplaintStartsWithTheWorkersOtpOnly() throws Exception {
        Portal portal = TestSupport.portal();
        MainActivity main = openComplaints();
        RecyclerView pending = main.findViewById(R.id.rv_pending);
        // The start OTP stored for complaint C3 (the assigned row at position 1).
        String otp = portal.otp("C3");
        assertNotNull(otp);

        row(pending, 1).findViewById(R.id.btn_initiate_task).performClick();
        // The code is always the wrong one: "111111" if the real OTP is "000000", otherwise
        // "000000".
        enterOtp(ShadowDialog.getLatestDialog(), otp.equals("000000") ? "111111" : "000000");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // After a failed check the progress dialog closes and the complaint stays assigned.
        TestSupport.waitUntil(() -> !progress.isShowing());
        assertEquals("assigned", portal.find("complaints", "C3").get("status").getAsString());

        row(pending, 1).findViewById(R.id.btn_initiate_task).performClick();
        enterOtp(ShadowDialog.getLatestDialog(), otp);
        // With the right code, the toast must read "Verified" and the row must move to in_process.
        // Its button then reads "Close Task".
        TestSupport.waitUntil(() -> "Verified".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitUntil(() -> TestSupport.names(pending, R.id.tv_status).equals(
                Arrays.asList("in_process", "in_process", "open")));
        assertEquals("Close Task", ((TextView) row(pending, 1).findViewById(R.id.btn_initiate_task)).getText().toString());
    }

    @Test
    public void closingATaskSendsTheCloseOtpRatesTheWorkerAndMovesTheComplaintToPrevious() throws Exception {
        Portal portal = TestSupport.portal();
        MainActivity main = openComplaints();
        RecyclerView pending = main.findViewById(R.id.rv_pending);
        RecyclerView previous = main.findViewById(R.id.rv_previous);

        TextView close = row(pending, 0).findViewById(R.id.btn_initiate_task);
        assertEquals("Close Task", close.getText().toString());
        close.performClick();
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // Closing sends an OTP to the number 9000000001. The code is read only after the portal
        // has recorded it.
        TestSupport.waitUntil(() -> portal.otp("9000000001") != null);
        enterOtp(otpDialog, portal.otp("9000000001"));
        TestSupport.waitUntil(() -> "Task Closed Successfully".equals(ShadowToast.getTextOfLatestToast()));
        Dialog rating = null;
        // The rating dialog may not be the latest one shown, so every shown dialog is searched for
        // the rating bar. If several match, the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.rb_worker_rating) != null) {
                rating = d;
            }
        }
        assertEquals("Sunita Devi", text(rating, R.id.tv_worker_name));
        ((RatingBar) rating.findViewById(R.id.rb_worker_rating)).setRating(4);
        rating.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitUntil(() -> "Thanks for Rating".equals(ShadowToast.getTextOfLatestToast()));
        // The four stars are saved on complaint C2.
        assertEquals(4.0, portal.find("complaints", "C2").get("rating").getAsDouble(), 0);
        // The closed complaint joins CMP0001 in the previous list and leaves the pending one.
        TestSupport.waitUntil(() -> TestSupport.names(previous, R.id.tv_complaint_id).equals(Arrays.asList("CMP0001", "CMP0002")));
        assertEquals(Arrays.asList("CMP0003", "CMP0004"), TestSupport.names(pending, R.id.tv_complaint_id));
    }

    /** The logged-in resident's MainActivity on its Complaints tab, with the list loaded. */
    private static MainActivity openComplaints() throws Exception {
        TestSupport.login("resident@example.com", "resident123");
        // Tab index 5 is the Complaints page, the same index the pager test switches back to.
        MainActivity main = TestSupport.openMain(5);
        RecyclerView pending = main.findViewById(R.id.rv_pending);
        // Waiting for a non-empty adapter means every test can count on rows being present when it
        // starts.
        TestSupport.waitUntil(() -> pending.getAdapter() != null && pending.getAdapter().getItemCount() > 0);
        return main;
    }

    /** A row of the list as shown on screen (laid out, so its clicks report their position). */
    private static View row(RecyclerView list, int position) {
        // An exact 2000×2000 measure and layout makes the RecyclerView create holders for the
        // positions that fit. Without a layout, findViewHolderForAdapterPosition returns null, and
        // any position beyond that area would also return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void enterOtp(Dialog dialog, String code) {
        int[] boxes = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4, R.id.otp_5, R.id.otp_6};
        // One character goes into each box. A code shorter than six characters makes substring
        // throw.
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) dialog.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        dialog.findViewById(R.id.btn_submit_otp).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

/*
 * Covers the rating screen that the first row's options dialog launches for a current worker.
 * Robolectric only records started activities, so each test captures the Intent and builds
 * RateWorkerDialogActivity from it itself. The first test reuses that Intent to open the screen a
 * second time and checks that a worker rated this month shows the earlier rating locked. The
 * second test builds it while TestSupport.offline is open and expects the generic error toast.
 */
package com.taldadex.android.manage_workers;

import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.host;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.options;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.rows;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.tab;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class RateWorkerTest {

    @Test
    public void ratesAWorkerWithACommentAndIsNotOfferedASecondRatingThatMonth() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        CurrentWorkersFragment current = tab(host(), CurrentWorkersFragment.class);
        // Two current workers are expected; the options dialog is opened on the first.
        options(rows(current, R.id.pending_confirmation_recycler, 2), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_worker_options_tv_1).performClick();
        // Option 1 only starts an activity; the Intent is taken here and launched by hand below.
        Intent rate = shadowOf(current.getActivity()).getNextStartedActivity();

        RateWorkerDialogActivity activity = Robolectric.buildActivity(RateWorkerDialogActivity.class, rate).setup().get();
        RecyclerView comments = activity.findViewById(R.id.dialog_rate_worker_recycler_comments);
        // The screen loads earlier ratings asynchronously; one comment from another resident
        // already exists.
        waitUntil(() -> comments.getChildCount() == 1);
        assertEquals("Asha Resident (A-101, Green Park)", text(comments.getChildAt(0), R.id.item_rate_detail_tv_name));
        assertEquals("Good cook", text(comments.getChildAt(0), R.id.item_rate_detail_tv_comment));
        ((RatingBar) activity.findViewById(R.id.dialog_rate_worker_ratting)).setRating(5);
        EditText comment = activity.findViewById(R.id.dialog_rate_worker_et_comment);
        activity.findViewById(R.id.dialog_rate_worker_tv_submit).performClick();
        // An empty comment is rejected on the device: the field shows Required and the ratings
        // table still holds its single seeded row.
        assertEquals("Required", comment.getError().toString());
        assertEquals(1, portal.table("ratings").size());

        comment.setText("Clean & always on time");
        activity.findViewById(R.id.dialog_rate_worker_tv_submit).performClick();
        // A successful submit finishes the activity, so waiting on isFinishing is waiting on the
        // portal's answer.
        waitUntil(activity::isFinishing);
        assertEquals("Successfully rate.", ShadowToast.getTextOfLatestToast());
        // The worker's rate field now reads 4.5, as recalculated after the new rating of 5.
        assertEquals("4.5", portal.find("workers", "W1").get("rate").getAsString());

        // Building from the same Intent again reloads the ratings, which now include this
        // resident's.
        RateWorkerDialogActivity again = Robolectric.buildActivity(RateWorkerDialogActivity.class, rate).setup().get();
        RecyclerView both = again.findViewById(R.id.dialog_rate_worker_recycler_comments);
        waitUntil(() -> both.getChildCount() == 2);
        assertEquals(View.VISIBLE, again.findViewById(R.id.dialog_rate_worker_tv_already_rated).getVisibility());
        // Having rated this month, the resident sees the already-rated note and no submit button.
        assertEquals(View.GONE, again.findViewById(R.id.dialog_rate_worker_tv_submit).getVisibility());
        assertEquals("Clean & always on time", text(again.getWindow().getDecorView(), R.id.dialog_rate_worker_et_comment));
        assertEquals(5f, ((RatingBar) again.findViewById(R.id.dialog_rate_worker_ratting)).getRating(), 0f);
        // The earlier comment and stars are shown, and the comment field is disabled so they
        // cannot be changed.
        assertFalse(again.findViewById(R.id.dialog_rate_worker_et_comment).isEnabled());
    }

    @Test
    public void withNoConnectionTheRatingScreenSaysTheRequestFailed() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        CurrentWorkersFragment current = tab(host(), CurrentWorkersFragment.class);
        options(rows(current, R.id.pending_confirmation_recycler, 2), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_worker_options_tv_1).performClick();
        Intent rate = shadowOf(current.getActivity()).getNextStartedActivity();
        // The try block restores the connection when it closes, even if the wait fails.
        try (AutoCloseable offline = TestSupport.offline()) {
            RateWorkerDialogActivity activity = Robolectric.buildActivity(RateWorkerDialogActivity.class, rate).setup().get();
            // With no connection, the load fails and the screen shows the app's error_message
            // string as a toast.
            waitUntil(() -> activity.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}

/*
 * Exercises the options that a long press on a current worker opens: block, terminate and update
 * employment. The option helper long-presses a row, clicks one option id and returns the dialog
 * that click opened. After each submit the test checks the employment in the portal, and
 * reselecting the current tab reloads its list. Previously blocked or terminated workers must
 * leave the current list and appear in the previous one. Dates are chosen through the picker with
 * 0-based months and checked as yyyyMMdd strings in the portal.
 */
package com.taldadex.android.manage_workers;

import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.employment;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.host;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.options;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.pickDate;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.rows;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.selectTab;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.tab;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.text;
import static com.taldadex.android.search.WorkerScreens.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class WorkerOptionsTest {

    @Test
    public void blocksAWorkerOnlyWithADateThenTerminatesTheOtherAndTheListsFollow() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        ManageWorkersFragment screen = host();
        CurrentWorkersFragment current = tab(screen, CurrentWorkersFragment.class);
        // The resident starts with two current workers; the first is blocked and then the
        // remaining one is terminated.
        RecyclerView list = rows(current, R.id.pending_confirmation_recycler, 2);

        AlertDialog block = option(list, 0, R.id.dialog_worker_options_tv_2);
        assertEquals("Why you want to block Sunita Devi?", text(block.getWindow().getDecorView(), R.id.dialog_block_worker_tv_title));
        // Submitting without a date only sets a Required error on the date field; nothing is sent.
        block.findViewById(R.id.dialog_block_worker_iv_lock).performClick();
        assertEquals("Required", ((TextView) block.findViewById(R.id.dialog_block_worker_tv_date)).getError().toString());
        pickDate(block.findViewById(R.id.dialog_block_worker_tv_date), 2025, 0, 31);
        ((EditText) block.findViewById(R.id.dialog_block_worker_et_reason)).setText("Left without notice");
        block.findViewById(R.id.dialog_block_worker_iv_lock).performClick();
        waitForAnswers();
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        JsonObject blocked = employment(portal, "W1", "E1");
        assertEquals("previous", blocked.get("current_status").getAsString());
        assertEquals("block", blocked.get("status").getAsString());
        // Month index 0 with day 31 becomes 01 and 31 in the stored yyyyMMdd to_date, showing the
        // picker's 0-based month is shifted by one.
        assertEquals("20250131", blocked.get("to_date").getAsString());
        assertEquals("Left without notice", blocked.get("reason").getAsString());

        // Tab 0 is already selected, so this reselects it and makes the current list reload, which
        // then holds one row.
        selectTab(screen, 0);
        list = rows(current, R.id.pending_confirmation_recycler, 1);
        AlertDialog terminate = option(list, 0, R.id.dialog_worker_options_tv_3);
        assertEquals("Why you want to terminate Geeta Sharma?", text(terminate.getWindow().getDecorView(), R.id.dialog_block_worker_tv_title));
        // No reason is typed here; terminate goes through with only a date.
        pickDate(terminate.findViewById(R.id.dialog_block_worker_tv_date), 2025, 1, 28);
        terminate.findViewById(R.id.dialog_block_worker_iv_lock).performClick();
        waitForAnswers();
        assertEquals("terminated", employment(portal, "W4", "E5").get("status").getAsString());

        selectTab(screen, 0);
        // After both removals the current list is empty and its empty-state text is shown.
        rows(current, R.id.pending_confirmation_recycler, 0);
        assertEquals(View.VISIBLE, current.getView().findViewById(R.id.pending_worker_tv_empty).getVisibility());
        selectTab(screen, 2);
        // Three previous rows: the one this resident already had plus the two removed above.
        rows(tab(screen, PreviousWorkerFragment.class), R.id.previous_worker_recycler, 3);
    }

    @Test
    public void updatesAWorkersJoiningDatePaymentWorkAndLeave() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        CurrentWorkersFragment current = tab(host(), CurrentWorkersFragment.class);
        // Option 5 opens the update dialog, which is prefilled from the worker's current
        // employment.
        AlertDialog update = option(rows(current, R.id.pending_confirmation_recycler, 2), 0, R.id.dialog_worker_options_tv_5);
        Spinner work = update.findViewById(R.id.dialog_update_employment_spinner_work);
        // The work spinner's entries come from a portal answer, so selecting one must wait until
        // the adapter exists.
        waitUntil(() -> work.getAdapter() != null);
        View form = update.getWindow().getDecorView();
        assertEquals("01-02-2024", text(form, R.id.dialog_update_employment_tv_joining_date));
        assertEquals("6000", text(form, R.id.dialog_update_employment_et_payment));
        assertEquals("2", text(form, R.id.dialog_update_employment_et_leave));

        // Position 2 in the skill list is the entry stored below as the designation Driver.
        work.setSelection(2);
        // Month index 2 becomes 03 in the stored from_date, while the form shows the
        // day-month-year format.
        pickDate(update.findViewById(R.id.dialog_update_employment_tv_joining_date), 2024, 2, 1);
        ((EditText) update.findViewById(R.id.dialog_update_employment_et_payment)).setText("6500");
        EditText leave = update.findViewById(R.id.dialog_update_employment_et_leave);
        leave.setText("");
        // An empty leave field blocks the submit with Required; the portal is not called.
        update.findViewById(R.id.dialog_update_employment_tv_submit).performClick();
        assertEquals("Required", leave.getError().toString());
        leave.setText("3");
        update.findViewById(R.id.dialog_update_employment_tv_submit).performClick();
        waitUntil(() -> "Employment Updated".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject job = employment(portal, "W1", "E1");
        assertEquals("20240301", job.get("from_date").getAsString());
        assertEquals("6500", job.get("salary").getAsString());
        assertEquals("Driver", job.get("designation").getAsString());
        assertEquals("3", job.get("monthly_leave").getAsString());
        // The error set by the first submit is cleared by the successful one.
        assertNull(leave.getError());

        // submitted again (on the reloaded list) before the skill list arrives: the work stays as it is
        waitForAnswers();
        // After the list reloads the dialog is reopened and submitted before its skill list loads;
        // the submit still closes the dialog.
        AlertDialog again = option(rows(current, R.id.pending_confirmation_recycler, 2), 0, R.id.dialog_worker_options_tv_5);
        again.findViewById(R.id.dialog_update_employment_tv_submit).performClick();
        waitUntil(() -> !again.isShowing());
        // With no skill list loaded, the update keeps the stored designation instead of
        // overwriting it.
        assertEquals("Driver", employment(portal, "W1", "E1").get("designation").getAsString());
    }

    /** Long-presses a row and picks an option: the dialog it opens. */
    private static AlertDialog option(RecyclerView list, int row, int optionId) {
        // The long press opens the options dialog, which then becomes the latest alert dialog.
        options(list, row);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(optionId).performClick();
        // Clicking an option opens a new dialog, so the latest one is now the option's own form,
        // not the options list.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}

/*
 * Drives SearchActivity under Robolectric against the portal data set up by TestSupport. It checks
 * the result rows for several search options, the Add button on an empty result, and the
 * attach-request dialog that leaves a worker pending for the resident's flat. The static search
 * helper returns the screen to its options, runs one query and hands back the result recycler;
 * AddWorkerActivityTest calls it too. Each query idles the main looper and then waits until no
 * dialog is showing before any row is read.
 */
package com.taldadex.android.search;

import static com.taldadex.android.search.WorkerScreens.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void findsWorkersByProofMobileAndDewiIdWithTheirStateForTheFlat() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);

        // An Aadhaar number search returns Sunita Devi with her location and her skills joined by
        // a comma.
        View row = search(activity, R.id.search_options_radio_adhar, "111122223333").getChildAt(0);
        assertEquals("Sunita Devi", text(row, R.id.item_search_result_tv_name));
        assertEquals("Surat", text(row, R.id.item_search_result_tv_location));
        assertEquals("Cook,Maid", text(row, R.id.item_search_result_tv_skill));
        // The escape is the heavy check mark character, so the label reads that mark followed by
        // Added.
        assertEquals("\u2714 Added", text(row, R.id.item_search_result_tv_add));

        row = search(activity, R.id.search_options_radio_mobile, "9000000002").getChildAt(0);
        assertEquals("Ramesh Kumar", text(row, R.id.item_search_result_tv_name));
        // A worker with a pending request shows Pending, and the row's add button is disabled.
        assertEquals("Pending", text(row, R.id.item_search_result_tv_add));
        assertFalse(row.findViewById(R.id.item_search_result_tv_add).isEnabled());

        row = search(activity, R.id.search_options_radio_dewi_id, "DEWI0003").getChildAt(0);
        assertEquals("Lakshmi Bai", text(row, R.id.item_search_result_tv_name));
        // For DEWI0003 the add button stays enabled.
        assertTrue(row.findViewById(R.id.item_search_result_tv_add).isEnabled());

        // An unknown voter card number leaves the adapter empty; the empty layout is found through
        // the recycler's parent, and its Add button must start AddWorkerActivity.
        RecyclerView none = search(activity, R.id.search_options_radio_voter_card, "NOSUCHID");
        assertEquals(0, none.getAdapter().getItemCount());
        View empty = ((View) none.getParent()).findViewById(R.id.search_result_list_layout_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.findViewById(R.id.search_result_list_btn_add).performClick();
        assertEquals(AddWorkerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendsAnAttachRequestThatLeavesTheWorkerPendingForTheFlat() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        RecyclerView results = search(activity, R.id.search_options_radio_pan, "ABCDE1234F");
        // Waits once more for any dialog still showing before the row is tapped.
        waitForAnswers();

        results.getChildAt(0).findViewById(R.id.item_search_result_tv_add).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_add_worker_spinner_skills)).setSelection(4);
        dialog.findViewById(R.id.dialog_add_worker_tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting with a skill but no joining date must be refused with this toast.
        assertEquals("Please select skill and joining date", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.dialog_add_worker_tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 1 is February and from_date is stored as 20250210.
        picker.updateDate(2025, 1, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.dialog_add_worker_et_payment)).setText("7500");
        dialog.findViewById(R.id.dialog_add_worker_tv_submit).performClick();
        // The send request is taken as answered once its dialog is gone.
        waitForAnswers();

        assertEquals("Worker add request successfully sent.", ShadowToast.getTextOfLatestToast());
        // The new entry is the last element of W3's work_history.
        JsonArray history = portal.find("workers", "W3").getAsJsonArray("work_history");
        JsonObject job = history.get(history.size() - 1).getAsJsonObject();
        assertEquals("FLAT1", job.getAsJsonObject("employer_id").get("$id").getAsString());
        assertEquals("pending", job.get("current_status").getAsString());
        assertEquals("Security Guard", job.get("designation").getAsString());
        assertEquals("20250210", job.get("from_date").getAsString());
        assertEquals("7500", job.get("salary").getAsString());
        // The portal must also hold an OTP for the worker's mobile number.
        assertNotNull(portal.otp("9000000003"));

        // Searching for the same PAN again must show the row as Pending.
        View row = search(activity, R.id.search_options_radio_pan, "ABCDE1234F").getChildAt(0);
        assertEquals("Pending", text(row, R.id.item_search_result_tv_add));
    }

    /** Back to the options if a list is shown, picks one, types the text, taps Search; the list once answered. */
    static RecyclerView search(SearchActivity activity, int option, String text) throws Exception {
        // When a result list is showing, Back returns to the options so the checkbox and the text
        // field can be found.
        if (activity.getSupportFragmentManager().findFragmentById(R.id.search_activity_container) instanceof FragmentSearchResultList) {
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((CheckBox) activity.findViewById(option)).setChecked(true);
        ((EditText) activity.findViewById(R.id.search_et_number)).setText(text);
        // After Search, idling and waiting, the result list fragment holds the container, and the
        // recycler is read from its view.
        activity.findViewById(R.id.search_tv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForAnswers();
        return activity.getSupportFragmentManager().findFragmentById(R.id.search_activity_container)
                .getView().findViewById(R.id.search_result_list_recycler);
    }

    /**
     * Reads a row's TextView as a String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

package com.taldadex.android.attendance;

import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.host;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.options;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.rows;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.manage_workers.CurrentWorkersFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {

    @Test
    public void showsTheMonthsDaysMarksADayAndLoadsEachMonthMovedTo() throws Exception {
        Portal portal = TestSupport.portal();
        Calendar last = Calendar.getInstance();
        // Calendar.add rolls the year as well, so in January this gives December of the year
        // before; for example, 202401 becomes 202312.
        last.add(Calendar.MONTH, -1);
        String lastMonth = new SimpleDateFormat("yyyyMM", Locale.US).format(last.getTime());
        // Dates are stored as yyyyMMdd strings, so the day is appended to the month, as 202312
        // plus 10 gives 20231210. The seed adds two absences and one holiday.
        mark(portal, lastMonth + "10", "absent");
        mark(portal, lastMonth + "11", "holiday");
        mark(portal, lastMonth + "12", "absent");
        TestSupport.login("resident@example.com", "resident123");
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class, attendanceOfFirstWorker()).setup().get();
        // The totals stay empty until the month's attendance arrives, so a filled total means the
        // load is done.
        waitUntil(() -> !text(activity, R.id.attendance_tv_total_days).isEmpty());
        int today = Calendar.getInstance().get(Calendar.DATE);
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DATE) + " Days", text(activity, R.id.attendance_tv_total_days));
        assertEquals("0 Days", text(activity, R.id.attendance_tv_absent));
        // The present count depends on today's date, so it is read rather than fixed and serves
        // only as the base for the change below.
        int present = days(activity, R.id.attendance_tv_present);

        day(activity, today).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_attendance_action_rb_absent).performClick();
        ((EditText) dialog.findViewById(R.id.dialog_attendance_action_et_msg)).setText("Sick");
        dialog.findViewById(R.id.dialog_attendance_action_tv_submit).performClick();
        // Marking today absent moves one day from present to absent: absent goes from 0 to 1, and
        // present drops by one.
        waitUntil(() -> text(activity, R.id.attendance_tv_absent).equals("1 Days"));
        assertEquals(present - 1, days(activity, R.id.attendance_tv_present));
        // The seeded rows were added before the test began, so the table's last row is the one
        // this submit wrote.
        JsonObject marked = (JsonObject) portal.table("attendance").get(portal.table("attendance").size() - 1);
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime()), marked.get("date").getAsString());
        assertEquals("absent", marked.get("status").getAsString());
        assertEquals("Sick", marked.get("reason").getAsString());

        activity.findViewById(R.id.imageButtonPrevious).performClick();
        // The previous month holds the two seeded absences; the holiday is not counted as absent,
        // so the count is 2, not 3.
        waitUntil(() -> text(activity, R.id.attendance_tv_absent).equals("2 Days"));
        assertEquals(last.getActualMaximum(Calendar.DATE) + " Days", text(activity, R.id.attendance_tv_total_days));
        activity.findViewById(R.id.imageButtonNext).performClick();
        waitUntil(() -> text(activity, R.id.attendance_tv_absent).equals("1 Days"));
        // back at the current month there is no later month to move to
        assertFalse(activity.findViewById(R.id.imageButtonNext).isEnabled());
    }

    /** Through the screens: the attendance option of the flat's first current worker. */
    private static Intent attendanceOfFirstWorker() throws Exception {
        CurrentWorkersFragment current = tab(host(), CurrentWorkersFragment.class);
        // Opens the options dialog of row 0 of the current workers list. Tapping
        // dialog_worker_options_tv_4 starts an activity, and that intent is taken back so the test
        // can build the attendance screen from it.
        options(rows(current, R.id.pending_confirmation_recycler, 2), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_worker_options_tv_4).performClick();
        return shadowOf(current.getActivity()).getNextStartedActivity();
    }

    private static void mark(Portal portal, String date, String status) {
        JsonObject day = new JsonObject();
        // Each seeded mark gets a new id from the portal. It refers to worker W1 as a reference
        // and to work E1 as a plain string.
        day.add("_id", Portal.ref(portal.newId("A")));
        day.addProperty("work_id", "E1");
        day.add("worker_id", Portal.ref("W1"));
        day.addProperty("date", date);
        day.addProperty("status", status);
        portal.table("attendance").add(day);
    }

    /** The calendar's cell of a day of the shown month. */
    private static View day(AttendanceActivity activity, int day) {
        GridView grid = activity.findViewById(R.id.gridViewCalender);
        // Only a cell whose text is exactly the day number matches, so cells with other text are
        // passed over; a day with no cell fails the test.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.textViewDay);
            if (cell.getText().toString().equals(String.valueOf(day))) {
                return cell;
            }
        }
        throw new AssertionError("no cell for day " + day);
    }

    private static int days(AttendanceActivity activity, int id) {
        // Turns "12 Days" into 12; any other form throws NumberFormatException.
        return Integer.parseInt(text(activity, id).replace(" Days", ""));
    }

    private static String text(AttendanceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

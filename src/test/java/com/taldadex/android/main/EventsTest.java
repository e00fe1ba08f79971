/*
 * Checks the events tab of the main screen and the CustomCalendar view under Robolectric. The
 * first test logs in as the resident and switches the pager to index 4. It compares the expandable
 * list's date groups and child names with the events, steps the calendar back to March 2024 to
 * read the day-cell colours, and then resumes the activity to see the data reload. The second test
 * builds a calendar under a German default locale, where weeks start on Monday, and checks for
 * twelve months that the grid holds every day laid out in Sunday-first rows.
 */
package com.taldadex.android.main;

import static android.os.Looper.getMainLooper;
import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import module.bin.SocietyEvents;
import module.views.CustomCalendar;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void theCalendarMarksTheEventDaysAndTheListGroupsEventsByDateOnEachResume() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity host = controller.get();
        // Index 4 is taken as the events page, whose list then fills asynchronously.
        host.mainViewPager.setCurrentItem(4);
        ExpandableListView list = host.findViewById(R.id.events_ex_listview);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount());
        assertEquals("10-03-2024", ((TextView) groups.getGroupView(0, true, null, list).findViewById(R.id.item_event_date_tv_date)).getText());
        assertEquals("[Blood donation camp]", children(groups, 0).toString());
        assertEquals("25-03-2024", ((TextView) groups.getGroupView(1, true, null, list).findViewById(R.id.item_event_date_tv_date)).getText());
        assertEquals("[Holi celebration, Yoga session]", children(groups, 1).toString());
        // Only the second date group is checked for being expanded.
        assertEquals(true, list.isGroupExpanded(1));

        CustomCalendar calendar = host.findViewById(R.id.events_custom_calendar);
        // The calendar opens on the current month, so it is stepped back once per month since
        // March 2024; from June 2024, for example, that is 3 clicks.
        long months = ChronoUnit.MONTHS.between(LocalDate.of(2024, 3, 1), LocalDate.now().withDayOfMonth(1));
        for (int i = 0; i < months; i++) {
            calendar.findViewById(R.id.imageButtonPrevious).performClick();
        }
        // Idling 100 ms lets posted redraws run, so the cells show March's colours.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        int present = host.getResources().getColor(R.color.color_present);
        assertEquals(present, dayColour(calendar, "10"));
        assertEquals(present, dayColour(calendar, "25"));
        // The 12th has no event and stays white, while the 10th and 25th take color_present.
        assertEquals(Color.WHITE, dayColour(calendar, "12"));

        // A pause and resume reloads the events, detected as a new adapter object; the calendar
        // then holds 3 events, matching the three names across both dates.
        controller.pause().resume();
        waitUntil(() -> list.getExpandableListAdapter() != groups);
        assertEquals(3, calendar.getEvents().size());
    }

    @Test
    public void eachMonthShowsAllItsDaysInSundayFirstRowsWhereWeeksStartOnMonday() {
        Locale locale = Locale.getDefault();
        // The default locale is changed only while the calendar is constructed and is restored in
        // finally, so later code keeps its locale even if construction throws.
        Locale.setDefault(Locale.GERMANY);
        CustomCalendar calendar;
        try {
            calendar = new CustomCalendar(Robolectric.setupActivity(Activity.class), Robolectric.buildAttributeSet().build());
        } finally {
            Locale.setDefault(locale);
        }
        GridView grid = calendar.findViewById(R.id.gridViewCalender);
        Calendar month = Calendar.getInstance(Locale.US);
        month.set(Calendar.DAY_OF_MONTH, 1);
        // a year of months has some that start late in the week and need six rows
        for (int i = 0; i < 12; i++) {
            // Cells needed in Sunday-first rows are the leading blanks (DAY_OF_WEEK minus 1, with
            // Sunday as 1) plus the month's days. A 31-day month starting on Saturday needs 6 + 31
            // = 37 cells, more than five rows of 7.
            int cells = month.get(Calendar.DAY_OF_WEEK) - 1 + month.getActualMaximum(Calendar.DATE);
            assertTrue(month.getTime() + " " + grid.getAdapter().getCount(), grid.getAdapter().getCount() >= cells);
            // The view and the US calendar step back together, so each pass compares the same
            // month.
            calendar.findViewById(R.id.imageButtonPrevious).performClick();
            month.add(Calendar.MONTH, -1);
        }
    }

    private static List<String> children(ExpandableListAdapter groups, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.getChildrenCount(group); i++) {
            // Each child is cast to SocietyEvents, so the adapter must hold objects of that type.
            names.add(((SocietyEvents) groups.getChild(group, i)).name);
        }
        return names;
    }

    /** The background of the month's day cell showing that number. */
    private static int dayColour(CustomCalendar calendar, String day) {
        // Only cells currently laid out as grid children are searched, and the first cell whose
        // text matches is used; if none matches, an AssertionError is thrown.
        GridView grid = calendar.findViewById(R.id.gridViewCalender);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.textViewDay);
            if (cell.getText().toString().equals(day)) {
                return ((ColorDrawable) cell.getBackground()).getColor();
            }
        }
        throw new AssertionError("no cell " + day);
    }
}

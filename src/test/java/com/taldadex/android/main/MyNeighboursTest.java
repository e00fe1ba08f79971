/*
 * One Robolectric test covers the neighbours tab of MainActivity: paging the list, asking again
 * after a failed page, the search box, and a tap that switches to the messages page with that
 * neighbour picked. Each step waits on the adapter's item count or on the latest dialog before
 * moving on.
 */
package com.taldadex.android.main;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.taldadex.android.TestSupport.names;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp") // a phone's height: below MainActivity's action bar and tabs the lists need room
public class MyNeighboursTest {

    @Test
    public void neighboursArePagedSearchedAndOneTapPreselectsTheRecipientInCompose() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        MainActivity host = TestSupport.openMain(1);
        RecyclerView list = host.findViewById(R.id.my_neighbours_recyclerview);
        // The first page holds ten neighbours. Waiting also for the latest dialog to be hidden
        // shows that its request has ended.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && !ShadowDialog.getLatestDialog().isShowing());
        // the next page meets a lost connection; the next scroll asks for it again
        Dialog first = ShadowDialog.getLatestDialog();
        // Scrolling to the tenth row while offline asks for the next page. The wait ends once a
        // new dialog has appeared and closed, that is, once the failed request is over.
        try (AutoCloseable offline = TestSupport.offline()) {
            list.scrollToPosition(9);
            waitUntil(() -> ShadowDialog.getLatestDialog() != first && !ShadowDialog.getLatestDialog().isShowing());
        }
        // The list goes back to the top, and the looper is idled, so that the next scroll to row 9
        // counts as reaching the end again and asks for the page once more.
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        List<String> names = names(list, R.id.item_neighbours_list_tv_name);
        // A set of twelve distinct names shows the retried page added two neighbours without
        // repeats. The next line shows the logged-in resident is not listed.
        assertEquals(12, new HashSet<>(names).size());
        assertTrue(!names.contains("Asha Resident"));

        EditText search = host.findViewById(R.id.my_neighbours_et_search);
        search.setText("ee");
        // "ee" matches two names. Tapping the search icon then brings back all twelve loaded rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("[Deepa Nair, Meera Pillai]", names(list, R.id.item_neighbours_list_tv_name).toString());
        host.findViewById(R.id.my_neighbours_iv_search).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        search.setText("meera");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Index 3 is the messages page. Its compose list loads afterwards, so the wait covers both
        // the view appearing and a row being checked.
        assertEquals(3, ((ViewPager) host.findViewById(R.id.main_viewpager)).getCurrentItem());
        waitUntil(() -> host.findViewById(R.id.compose_message_recyclerview) != null
                && checkedName(host.findViewById(R.id.compose_message_recyclerview)) != null);
        assertEquals("Meera Pillai", checkedName(host.findViewById(R.id.compose_message_recyclerview)));
    }

    /**
     * Returns the name on the first row whose radio is checked, or null when none is; the wait
     * reads null as "not yet".
     */
    private static String checkedName(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((RadioButton) list.getChildAt(i).findViewById(R.id.item_message_radio)).isChecked()) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.item_message_tv_name)).getText().toString();
            }
        }
        return null;
    }
}

/*
 * Drives the worker search from the guest's worker management screen. The add button on the
 * current-workers tab opens the search fragment in the management container. A search with no
 * option checked is refused with a toast. A PAN search with the option checked lists the guest's
 * own worker as already added, with its add control disabled.
 */
package com.taldadex.android.add_worker;

import static com.taldadex.android.manage_workers.ManageWorkersScreens.host;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.tab;
import static com.taldadex.android.search.WorkerScreens.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.manage_workers.CurrentWorkersFragment;
import com.taldadex.android.manage_workers.ManageWorkersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchWorkerFragmentTest {

    @Test
    public void aGuestFindsItsOwnWorkerByPanFromWorkerManagement() throws Exception {
        TestSupport.portal();
        TestSupport.login("guest@example.com", "guest123");
        ManageWorkersFragment screen = host();
        tab(screen, CurrentWorkersFragment.class).getView().findViewById(R.id.fab_add_worker).performClick();
        FragmentManager fragments = screen.getActivity().getSupportFragmentManager();
        // Runs any transaction the click left pending, so findFragmentById below finds the search
        // fragment rather than null.
        fragments.executePendingTransactions();
        SearchWorkerFragment fragment = (SearchWorkerFragment) fragments.findFragmentById(R.id.manage_workers_main_container);
        View view = fragment.getView();

        ((EditText) view.findViewById(R.id.search_et_number)).setText("ABCDE1234F");
        // The search is clicked before any option is checked, so the toast names the missing
        // option.
        view.findViewById(R.id.search_btn).performClick();
        assertEquals("Please select any search option", ShadowToast.getTextOfLatestToast());

        ((CheckBox) view.findViewById(R.id.search_options_radio_pan)).setChecked(true);
        view.findViewById(R.id.search_btn).performClick();
        // Runs the work the click posted to the main looper; waitForAnswers then lets the portal's
        // reply reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        waitForAnswers();

        // The results list sits in a child fragment of the search fragment, inside its own
        // container.
        RecyclerView results = fragment.getChildFragmentManager().findFragmentById(R.id.search_fragment_container)
                .getView().findViewById(R.id.search_result_list_recycler);
        View row = results.getChildAt(0);
        assertEquals("Lakshmi Bai", ((TextView) row.findViewById(R.id.item_search_result_tv_name)).getText().toString());
        // A worker already with the guest shows a check-marked Added label, and its add control is
        // disabled.
        assertEquals("\u2714 Added", ((TextView) row.findViewById(R.id.item_search_result_tv_add)).getText().toString());
        assertFalse(row.findViewById(R.id.item_search_result_tv_add).isEnabled());
    }
}

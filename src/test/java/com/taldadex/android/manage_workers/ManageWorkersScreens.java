package com.taldadex.android.manage_workers;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taldadex.android.R;

import org.robolectric.Robolectric;

/** What the worker management tests share: the screen hosted as its activity hosts it, its tabs and rows. */
final class ManageWorkersScreens {

    private ManageWorkersScreens() {
    }

    /** ManageWorkersFragment in a plain support activity, as WorkerManagementActivity hosts it. */
    static ManageWorkersFragment host() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ManageWorkersFragment fragment = new ManageWorkersFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The tab page of the given class, once created by the pager. */
    static <T extends Fragment> T tab(ManageWorkersFragment screen, Class<T> type) {
        for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of a tab page once it holds the given number of rows (and lays out the first). */
    static RecyclerView rows(Fragment page, int listId, int count) throws InterruptedException {
        RecyclerView list = page.getView().findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.getChildCount() > 0));
        return list;
    }

    /**
     * Taps a row: its detail opens in the page's container. The transaction runs at once, as on a
     * device, where it runs before the district's answer comes back.
     */
    static View open(Fragment page, RecyclerView list, int row, int containerId) {
        list.getChildAt(row).findViewById(R.id.item_worker_layout_main).performClick();
        page.getChildFragmentManager().executePendingTransactions();
        return page.getChildFragmentManager().findFragmentById(containerId).getView();
    }

    /** Long-presses a row of the current workers' list: its options dialog opens. */
    static void options(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.item_worker_layout_main).performLongClick();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

package com.taldadex.android.manage_workers;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.independent_user.WorkerManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import module.data.ApplicationPrefs;
import portal.Portal;

/** What the worker management tests share: the screen hosted as its activity hosts it, its tabs and rows. */
public final class ManageWorkersScreens {

    private ManageWorkersScreens() {
    }

    /**
     * ManageWorkersFragment where the program shows it: on MainActivity's workers page for a resident
     * (ManageWorkersMainFragment puts it in its container), in WorkerManagementActivity for an
     * independent user.
     */
    public static ManageWorkersFragment host() {
        FragmentActivity activity = ApplicationPrefs.getInstance(RuntimeEnvironment.getApplication()).getAccountType()
                .equalsIgnoreCase("flat") ? TestSupport.openMain(2) : Robolectric.setupActivity(WorkerManagementActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return (ManageWorkersFragment) activity.getSupportFragmentManager().findFragmentById(R.id.manage_workers_main_container);
    }

    /** The tab page of the given class, once created by the pager. */
    public static <T extends Fragment> T tab(ManageWorkersFragment screen, Class<T> type) {
        for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of a tab page once it holds the given number of rows (and lays out the first). */
    public static RecyclerView rows(Fragment page, int listId, int count) throws InterruptedException {
        RecyclerView list = page.getView().findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.getChildCount() > 0));
        return list;
    }

    /**
     * Taps a row: its detail opens in the page's container. The transaction runs at once, as on a
     * device, where it runs before the district's answer comes back.
     */
    public static View open(Fragment page, RecyclerView list, int row, int containerId) {
        list.getChildAt(row).findViewById(R.id.item_worker_layout_main).performClick();
        page.getChildFragmentManager().executePendingTransactions();
        return page.getChildFragmentManager().findFragmentById(containerId).getView();
    }

    /** Long-presses a row of the current workers' list: its options dialog opens. */
    public static void options(RecyclerView list, int row) {
        list.getChildAt(row).findViewById(R.id.item_worker_layout_main).performLongClick();
    }

    /** Taps a date field and sets the date in the picker that opens (month 0-based). */
    public static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects a tab of the screen (a tap on the selected one reselects it). */
    public static void selectTab(ManageWorkersFragment screen, int position) {
        ((TabLayout) screen.getView().findViewById(R.id.manage_worker_tablayout)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The employment of a worker in the stand-in's state. */
    public static JsonObject employment(Portal portal, String workerId, String employmentId) {
        for (JsonElement job : portal.find("workers", workerId).getAsJsonArray("work_history")) {
            if (employmentId.equals(Portal.id(job.getAsJsonObject()))) {
                return job.getAsJsonObject();
            }
        }
        throw new AssertionError("no employment " + employmentId);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

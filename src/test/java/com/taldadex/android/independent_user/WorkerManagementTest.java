package com.taldadex.android.independent_user;

import static com.taldadex.android.manage_workers.ManageWorkersScreens.rows;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.selectTab;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.tab;
import static com.taldadex.android.manage_workers.ManageWorkersScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.manage_workers.CurrentWorkersFragment;
import com.taldadex.android.manage_workers.ManageWorkersFragment;
import com.taldadex.android.manage_workers.PendingConfirmationFragment;
import com.taldadex.android.manage_workers.PreviousWorkerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class WorkerManagementTest {

    @Test
    public void theThreeTabsListTheIndependentUsersOwnWorkers() throws Exception {
        Portal portal = TestSupport.portal();
        // besides the seeded current one (Lakshmi Bai), a worker waiting for the user's confirmation and a former one
        employ(portal, "W2", "E92", "pending");
        employ(portal, "W1", "E91", "previous");
        OrderNowTest.loginGuest();
        WorkerManagementActivity activity = Robolectric.setupActivity(WorkerManagementActivity.class);
        assertEquals("Manage Workers", text(activity.getWindow().getDecorView(), R.id.actionbar_title));
        ManageWorkersFragment screen = (ManageWorkersFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.manage_workers_main_container);

        assertEquals("Lakshmi Bai", text(rows(tab(screen, CurrentWorkersFragment.class),
                R.id.pending_confirmation_recycler, 1).getChildAt(0), R.id.item_worker_tv_name));
        selectTab(screen, 1);
        assertEquals("Ramesh Kumar", text(rows(tab(screen, PendingConfirmationFragment.class),
                R.id.pending_confirmation_recycler, 1).getChildAt(0), R.id.item_worker_tv_name));
        selectTab(screen, 2);
        assertEquals("Sunita Devi", text(rows(tab(screen, PreviousWorkerFragment.class),
                R.id.previous_worker_recycler, 1).getChildAt(0), R.id.item_worker_tv_name));

        activity.findViewById(R.id.actionbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A work history entry of the worker with the seeded independent user (U2). */
    private static void employ(Portal portal, String workerId, String employmentId, String status) {
        JsonObject job = new JsonObject();
        job.add("_id", Portal.ref(employmentId));
        job.add("employer_id", Portal.ref("U2"));
        job.add("parent_id", Portal.ref("U2"));
        job.addProperty("designation", "Cook");
        job.addProperty("from_date", "20230101");
        job.addProperty("to_date", "previous".equals(status) ? "20231231" : "");
        job.addProperty("salary", "5000");
        job.addProperty("salary_date", "");
        job.addProperty("monthly_leave", "2");
        job.addProperty("date_created", "20230101");
        job.addProperty("current_status", status);
        job.addProperty("status", "previous".equals(status) ? "terminated" : "Y");
        portal.find("workers", workerId).getAsJsonArray("work_history").add(job);
    }
}

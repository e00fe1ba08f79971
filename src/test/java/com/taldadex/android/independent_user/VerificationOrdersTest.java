/*
 * Drives the verification-orders screen under Robolectric, logged in as the guest account, against
 * the portal from TestSupport, and follows one path through it. The list shows two orders, and the
 * second order's invoice button leads to a mail row and a toast. Tapping the first row starts the
 * order item detail screen with its order id, and the second row's add-worker button starts
 * AddWorkerActivity for a result. The activity and both row views are shared by every step, and
 * each started intent is popped from the shadow in the order the clicks produced it, so the order
 * of clicks matters.
 */
package com.taldadex.android.independent_user;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.orders.OrderHistoryItemDetailActivity;
import com.taldadex.android.search.AddWorkerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class VerificationOrdersTest {

    @Test
    public void theOrdersAreListedAndEachCanMailItsInvoiceOpenItsItemsOrTakeAWorker() throws Exception {
        Portal portal = TestSupport.portal();
        TestSupport.login("guest@example.com", "guest123");
        VerificationOrdersActivity activity = Robolectric.setupActivity(VerificationOrdersActivity.class);
        RecyclerView orders = activity.findViewById(R.id.rv_verification_orders);
        // The list fills after an asynchronous answer, so the rows are polled for instead of being
        // read right after setup; exactly two must appear.
        waitUntil(() -> orders.getChildCount() == 2);
        View first = orders.getChildAt(0);
        View second = orders.getChildAt(1);
        assertEquals("Complete Verification", text(first, R.id.transaction_payment_for));
        assertEquals("MOJO5B10001", text(first, R.id.transaction_id));
        assertEquals("999.00", text(first, R.id.transaction_amount));
        assertEquals("2024-01-03 09:20:00", text(first, R.id.transaction_date));
        // Only the second order shows the add-worker button and the first keeps it GONE; the last
        // step relies on this when it clicks the second row's button.
        assertEquals(View.GONE, first.findViewById(R.id.add_worker).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.add_worker).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_orders).getVisibility());

        second.findViewById(R.id.send_invoice).performClick();
        waitUntil(() -> "Invoice has been sent on your mail.".equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 assumes the mails table starts empty in this portal, so the invoice mail is its
        // first row, and its subject carries the second order's id.
        JsonObject mail = portal.table("mails").get(0).getAsJsonObject();
        assertEquals("guest@example.com", mail.get("to").getAsString());
        assertEquals("Invoice MOJO5B10002", mail.get("subject").getAsString());

        first.performClick();
        Intent items = shadowOf(activity).getNextStartedActivity();
        assertEquals("VO1", items.getStringExtra("order_id"));
        // The captured intent alone builds a fresh detail activity, which shows that the order_id
        // extra is enough for it to load its two item rows.
        OrderHistoryItemDetailActivity detail = Robolectric.buildActivity(OrderHistoryItemDetailActivity.class, items).setup().get();
        RecyclerView rows = detail.findViewById(R.id.order_history_item_detail_recyclerview);
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("Police Verification", text(rows.getChildAt(0), R.id.item_order_history_item_detail_tv_description));
        assertEquals("Lakshmi Bai", text(rows.getChildAt(0), R.id.item_order_history_item_detail_tv_employee));
        assertEquals("Completed", text(rows.getChildAt(0), R.id.item_order_history_item_detail_tv_status));

        second.findViewById(R.id.add_worker).performClick();
        ShadowActivity.IntentForResult addWorker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddWorkerActivity.class.getName(), addWorker.intent.getComponent().getClassName());
        assertTrue(addWorker.intent.getBooleanExtra("is_for_order", false));
        // The request code is checked as a literal, so a change to it in the activity fails this
        // assertion.
        assertEquals(1010, addWorker.requestCode);
    }

    /**
     * Reads the text of the TextView with that id inside a row; a view of another type makes the
     * cast throw.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

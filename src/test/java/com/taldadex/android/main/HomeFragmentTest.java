package com.taldadex.android.main;

import static com.taldadex.android.TestSupport.waitUntil;
import static com.taldadex.android.bill_payment.PayDialogs.confirm;
import static com.taldadex.android.bill_payment.PayDialogs.dialogMessage;
import static com.taldadex.android.bill_payment.PayDialogs.paid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.announcement.AnnouncementList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void showsTheLatestAnnouncementAndThePendingBillItems() throws Exception {
        TestSupport.portal();
        FragmentActivity host = openHome();
        View announcement = host.findViewById(R.id.home_layout_announcement);
        waitUntil(() -> announcement.getVisibility() == View.VISIBLE);

        assertEquals("Water tank cleaning", text(host, R.id.home_tv_announcement_title));
        assertEquals("The water tanks will be cleaned on Saturday.There will be no water from 10 am to 2 pm.",
                text(host, R.id.home_tv_announcement_data));
        announcement.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AnnouncementList.class.getName(), started.getComponent().getClassName());
        AnnouncementList list = Robolectric.buildActivity(AnnouncementList.class, started).setup().get();
        assertEquals("Announcements", text(list, R.id.actionbar_title));
        RecyclerView announcements = list.findViewById(R.id.announcement_recyclerview);
        assertEquals("[Water tank cleaning, Annual general meeting]",
                TestSupport.names(announcements, R.id.item_announcement_tv_title).toString());
        list.findViewById(R.id.actionbar_back).performClick();
        assertTrue(list.isFinishing());

        assertEquals(View.VISIBLE, host.findViewById(R.id.relative_pending_bill).getVisibility());
        assertEquals("Maintenance Mar 2024", text(item(host, 0), R.id.tv_billname));
        assertEquals("1500.00", text(item(host, 0), R.id.tv_amount));
        assertEquals("Water Mar 2024", text(item(host, 1), R.id.tv_billname));
    }

    @Test
    public void payingAPendingItemSavesNothingWhenUnpaidAndRecordsAPaidOne() throws Exception {
        Portal portal = TestSupport.portal();
        FragmentActivity host = openHome();
        ShadowActivity shadow = shadowOf(host);

        AlertDialog dialog = openPayDialog(host);
        EditText amount = dialog.findViewById(R.id.et_amount);
        assertEquals("1500.00", amount.getText().toString());
        amount.setText("abc");
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        amount.setText("1500.00");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("Required", String.valueOf(((EditText) dialog.findViewById(R.id.et_comment)).getError()));
        assertNull(shadow.peekNextStartedActivity());

        // Atom's stand-in answers unpaid: the failure dialog shows and nothing is saved
        Intent started = confirm(dialog, "March dues");
        ActivityController<PayActivity> atom = Robolectric.buildActivity(PayActivity.class, started).create();
        shadow.receiveResult(started, shadowOf(atom.get()).getResultCode(), shadowOf(atom.get()).getResultIntent());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bill_payment_failed), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog).performClick();
        assertEquals(0.0, portal.find("bills", "B1").get("paid_amount").getAsDouble(), 0);

        // the test's own paid answer: the success dialog's close saves the payment and the item leaves the list
        started = confirm(openPayDialog(host), "March dues");
        shadow.receiveResult(started, Activity.RESULT_OK, paid("MMP3001", "1500.00"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bill_payment_success), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog).performClick();
        waitUntil(() -> "Bill Payment Success".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView items = host.findViewById(R.id.pending_bill_item_recyclerView);
        waitUntil(() -> items.getChildCount() == 1);
        assertEquals("Water Mar 2024", text(item(host, 0), R.id.tv_billname));
        assertEquals(1500.0, portal.find("bills", "B1").get("paid_amount").getAsDouble(), 0);
        assertEquals("MMP3001", portal.find("bills", "B1").getAsJsonArray("payments").get(0).getAsJsonObject()
                .get("mmp_txn").getAsString());
    }

    /** Logs the seeded resident in as LoginActivity does, then opens MainActivity on its home tab. */
    private static FragmentActivity openHome() throws Exception {
        TestSupport.login("resident@example.com", "resident123");
        FragmentActivity host = TestSupport.openMain(0);
        RecyclerView items = host.findViewById(R.id.pending_bill_item_recyclerView);
        waitUntil(() -> items.getChildCount() == 2);
        return host;
    }

    private static View item(Activity host, int position) {
        return ((ViewGroup) host.findViewById(R.id.pending_bill_item_recyclerView)).getChildAt(position);
    }

    private static String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static AlertDialog openPayDialog(Activity host) {
        item(host, 0).findViewById(R.id.btnPay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_payment_mode)).setSelection(1); // Credit Card
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}

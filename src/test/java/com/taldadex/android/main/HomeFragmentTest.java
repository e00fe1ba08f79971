/*
 * Robolectric tests of the home tab of MainActivity. openHome logs in, opens the tab and waits
 * until the pending-bill list has two rows, so every test can read rows by position through item
 * and text. The first test follows the announcement card into AnnouncementList and back. The
 * second pays the first pending item through PayDialogs and reads what the returned Portal
 * recorded. The third reads the amounts under a German default locale. openPayDialog taps the
 * first row's pay button and picks the second payment mode.
 */
package com.taldadex.android.main;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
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

import com.taldadex.android.R;
import com.taldadex.android.TestSupport;
import com.taldadex.android.announcement.AnnouncementList;
import com.taldadex.android.bill_payment.PayDialogs;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void showsTheLatestAnnouncementAndThePendingBillItems() throws Exception {
        TestSupport.portal();
        FragmentActivity host = openHome();
        View announcement = host.findViewById(R.id.home_layout_announcement);
        // The card only turns visible once its data has arrived, so the text checks wait for it.
        waitUntil(() -> announcement.getVisibility() == View.VISIBLE);

        assertEquals("Water tank cleaning", text(host, R.id.home_tv_announcement_title));
        assertEquals("The water tanks will be cleaned on Saturday.There will be no water from 10 am to 2 pm.",
                text(host, R.id.home_tv_announcement_data));
        announcement.performClick();
        // The click is not run as a real screen change: Robolectric records the intent, which is
        // then built into an AnnouncementList so its titles and back arrow can be checked.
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
        // the item leaves the list once paid
        PayDialogs.payUnpaidThenPaid(host, () -> openPayDialog(host), portal, "abc", "MMP3001");
        // Waiting for a single child shows the paid row has gone, leaving the second bill at
        // position 0.
        RecyclerView items = host.findViewById(R.id.pending_bill_item_recyclerView);
        waitUntil(() -> items.getChildCount() == 1);
        assertEquals("Water Mar 2024", text(item(host, 0), R.id.tv_billname));
        // The Portal's bills table is read directly. The paid amount equals the 1500.00 due shown
        // on the row, and the first payment holds the transaction id given to PayDialogs.
        assertEquals(1500.0, portal.find("bills", "B1").get("paid_amount").getAsDouble(), 0);
        assertEquals("MMP3001", portal.find("bills", "B1").getAsJsonArray("payments").get(0).getAsJsonObject()
                .get("mmp_txn").getAsString());
    }

    @Test
    public void aFractionalDueAmountShowsUnderALocaleWritingADecimalComma() throws Exception {
        TestSupport.portal();
        FragmentActivity host = openHome();
        RecyclerView items = host.findViewById(R.id.pending_bill_item_recyclerView);
        // The old default is saved and restored in finally, so later tests in the same JVM do not
        // run under German formatting.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Germany writes decimals with a comma, yet the amounts must read 450.50, not 450,50,
            // both in the rows and in the dialog's prefilled amount.
            assertEquals("[1500.00, 450.50]", TestSupport.names(items, R.id.tv_amount).toString());
            assertEquals("1500.00", ((EditText) openPayDialog(host).findViewById(R.id.et_amount)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Logs the seeded resident in as LoginActivity does, then opens MainActivity on its home tab. */
    private static FragmentActivity openHome() throws Exception {
        TestSupport.login("resident@example.com", "resident123");
        FragmentActivity host = TestSupport.openMain(0);
        RecyclerView items = host.findViewById(R.id.pending_bill_item_recyclerView);
        // Both pending items must be bound before callers read positions 0 and 1.
        waitUntil(() -> items.getChildCount() == 2);
        return host;
    }

    private static View item(Activity host, int position) {
        return ((ViewGroup) host.findViewById(R.id.pending_bill_item_recyclerView)).getChildAt(position);
    }

    private static String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /**
     * Every row has its own tv_billname and tv_amount, so the lookup starts from the row; a lookup
     * from the activity would only find the first.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The dialog is taken as the latest AlertDialog, so nothing else may open one between the
     * click and that read.
     */
    private static AlertDialog openPayDialog(Activity host) {
        item(host, 0).findViewById(R.id.btnPay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_payment_mode)).setSelection(1); // Credit Card
        // Idling lets the spinner's selection callback run before the caller reads the dialog's
        // fields.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}

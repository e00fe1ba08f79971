package com.taldadex.android.bill_payment;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.taldadex.android.R;
import com.taldadex.android.TestSupport;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import module.adapter.BillListRecyclerAdapter;
import module.adapter.PaidBillRecyclerAdapter;
import module.bin.BillPayment.BillPaymentData;
import module.blu.AppUtility;
import module.blu.ServerHelper;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class BillPaymentTest {

    @Test
    public void pendingAndPaidTabsListTheFlatsBills() throws Exception {
        TestSupport.portal();
        BillPaymentActivity activity = openBills();
        RecyclerView paid = activity.findViewById(R.id.paid_bill_recyclerView);
        // openBills waits only for the pending list, so the paid list is waited for separately.
        waitUntil(() -> paid.getChildCount() == 1);

        // pending: approved bills with nothing paid (the unapproved and the paid one are left out)
        assertEquals("Maintenance Mar 2024", text(row(activity, 0), R.id.tv_bill_name));
        assertEquals("1500.00", text(row(activity, 0), R.id.tv_bill_amount));
        assertEquals("Water Mar 2024", text(row(activity, 1), R.id.tv_bill_name));
        // Tapping a pending row unfolds its hidden section, where the due date shows.
        row(activity, 0).performClick();
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.bill_list_invisible_linear_layout).getVisibility());
        assertEquals("10/04/2024", text(row(activity, 0), R.id.tv_due_date));

        // paid: the bill with a payment, with its date and the gateway's reference
        View paidRow = paid.getChildAt(0);
        assertEquals("Maintenance Feb 2024", text(paidRow, R.id.tv_name));
        assertEquals("BILL-003", text(paidRow, R.id.tv_billno));
        assertEquals("1500.00", text(paidRow, R.id.tv_amount));
        assertEquals("MMP1001", text(paidRow, R.id.tv_refno));
        // A paid row shows the payment's date and time in dd/MM/yyyy HH:mm:ss form.
        assertEquals("05/03/2024 10:15:00", text(paidRow, R.id.tv_date));
    }

    @Test
    public void payingAPendingBillSavesNothingWhenUnpaidAndRecordsAPaidOne() throws Exception {
        Portal portal = TestSupport.portal();
        BillPaymentActivity activity = openBills();
        // the item leaves the list once paid
        PayDialogs.payUnpaidThenPaid(activity, () -> openPayDialog(activity), portal, "0", "MMP2001");
        // The paid attempt above used reference MMP2001. Once it lands, the pending list drops
        // from two rows to one, leaving the water bill at position 0.
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.pending_bill_list_recyclerView)).getChildCount() == 1);
        assertEquals("Water Mar 2024", text(row(activity, 0), R.id.tv_bill_name));
        JsonObject payment = bill(portal, "B1").getAsJsonArray("payments").get(0).getAsJsonObject();
        // The whole 1500 shown on the first row is stored as B1's paid_amount, along with the
        // payment's gateway reference and comment.
        assertEquals(1500.0, bill(portal, "B1").get("paid_amount").getAsDouble(), 0);
        assertEquals("MMP2001", payment.get("mmp_txn").getAsString());
        assertEquals("March dues", payment.get("comment").getAsString());
    }

    @Test
    public void downloadsABillAndAPaidBillsInvoiceAndReceipt() throws Exception {
        TestSupport.portal();
        BillPaymentActivity activity = openBills();
        RecyclerView paid = activity.findViewById(R.id.paid_bill_recyclerView);
        waitUntil(() -> paid.getChildCount() == 1);

        // a grant asked for from the paid tab reaches the pending tab too, which must pass it by
        paid.getChildAt(0).findViewById(R.id.tv_download_invoice).performClick();
        // Granting here answers the invoice tap's request. Denying write storage right after
        // leaves the pending tab's download without permission, so that download has to ask again.
        TestSupport.grantLastRequest(activity);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // without storage permission the tap asks for it (request code 125); the grant downloads
        row(activity, 0).findViewById(R.id.download_image).performClick();
        // 125 equals PermissionUtility.REQUEST_WRITE_STORAGE, and no file exists until the grant
        // arrives.
        assertEquals(125, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(new File(AppUtility.documentPath, "Maintenance Mar 2024.pdf").exists());
        TestSupport.grantLastRequest(activity);
        // After the grant, the download runs without a second tap.
        assertDownloaded("Maintenance Mar 2024.pdf", "bills/bill-001.pdf");
        paid.getChildAt(0).findViewById(R.id.tv_download_invoice).performClick();
        // With permission now held, the paid row's taps download at once. The invoice takes the
        // bill's name, and the receipt adds " receipt file".
        assertDownloaded("Maintenance Feb 2024.pdf", "bills/bill-003.pdf");
        paid.getChildAt(0).findViewById(R.id.tv_download_receipt).performClick();
        assertDownloaded("Maintenance Feb 2024 receipt file.pdf", "receipts/receipt-003.pdf");
    }

    @Test
    public void turningThePhoneKeepsOneBillScreen() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        // recreate() tears the activity down and builds it again from saved state, as a rotation
        // does, so a fragment restored from that state counts toward the one allowed.
        BillPaymentActivity activity = Robolectric.buildActivity(BillPaymentActivity.class).setup().recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BillPaymentFragment).count());
    }

    @Test
    public void billsAreSortedAlikeWhereTheDecimalMarkIsAComma() throws Exception {
        TestSupport.portal();
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY, default number formatting writes a comma, as in 1500,00; the
        // amount field must still read 1500.00.
        Locale.setDefault(Locale.GERMANY);
        try {
            BillPaymentActivity activity = openBills();
            RecyclerView paid = activity.findViewById(R.id.paid_bill_recyclerView);
            waitUntil(() -> paid.getChildCount() == 1);
            assertEquals("1500.00", ((EditText) openPayDialog(activity).findViewById(R.id.et_amount)).getText().toString());
        } finally {
            // The default locale is shared by later tests in the same JVM, so it is restored even
            // when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aRowThatShowedAPaidBillShowsAnUnpaidOneAsPayable() throws Exception {
        TestSupport.portal();
        BillPaymentActivity activity = openBills();
        List<BillPaymentData> bills = residentBills();
        RecyclerView.Adapter adapter = new BillListRecyclerAdapter(activity, bills);
        RecyclerView.ViewHolder row = holder(adapter, activity);
        // The row is bound first to a paid bill and then rebound to an unpaid one. A fresh row
        // bound to the unpaid bill gives the look the reused row must return to.
        adapter.bindViewHolder(row, position(bills, "BILL-003"));
        assertEquals("✓ Paid", text(row.itemView, R.id.btn_pay));

        adapter.bindViewHolder(row, position(bills, "BILL-001"));
        RecyclerView.ViewHolder fresh = holder(adapter, activity);
        adapter.bindViewHolder(fresh, position(bills, "BILL-001"));
        Button pay = row.itemView.findViewById(R.id.btn_pay);
        Button expected = fresh.itemView.findViewById(R.id.btn_pay);
        assertEquals("Pay", pay.getText().toString());
        assertTrue(pay.isEnabled());
        // Comparing the background's class and text colour with the fresh row catches paid styling
        // left over on a reused row.
        assertEquals(expected.getBackground().getClass(), pay.getBackground().getClass());
        assertEquals(expected.getCurrentTextColor(), pay.getCurrentTextColor());
    }

    @Test
    public void amountsWithAFractionShowUnderALocaleWritingADecimalComma() throws Exception {
        Portal portal = TestSupport.portal();
        // Setting a paid amount of 1499.5 gives the paid row a fractional amount to format.
        bill(portal, "B3").addProperty("paid_amount", 1499.5);
        BillPaymentActivity activity = openBills();
        List<BillPaymentData> bills = residentBills();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            RecyclerView.Adapter adapter = new BillListRecyclerAdapter(activity, bills);
            RecyclerView.ViewHolder row = holder(adapter, activity);
            adapter.bindViewHolder(row, position(bills, "BILL-002"));
            // Under the German locale these must still show a dot and two decimals.
            assertEquals("450.50", text(row.itemView, R.id.tv_bill_amount));
            assertEquals("50.50", text(row.itemView, R.id.tv_arrears_amount));
            adapter = new PaidBillRecyclerAdapter(activity, bills);
            row = holder(adapter, activity);
            adapter.bindViewHolder(row, position(bills, "BILL-003"));
            assertEquals("1499.50", text(row.itemView, R.id.tv_amount));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void withNoConnectionTheBillScreenShowsTheErrorMessage() throws Exception {
        TestSupport.portal();
        TestSupport.login("resident@example.com", "resident123");
        try (AutoCloseable offline = TestSupport.offline()) {
            BillPaymentActivity activity = Robolectric.buildActivity(BillPaymentActivity.class).setup().get();
            // The error appears as a toast once the refused connection fails the bill request.
            waitUntil(() -> activity.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** The flat's bills as the portal lists them, paid ones too. */
    private static List<BillPaymentData> residentBills() throws Exception {
        // Fetches the same list straight from the portal for flat FLAT1; the bills sit under the
        // reply's data key.
        try (InputStream in = new URL(ServerHelper.GET_RESIDENT_BILL + "?flat_id=FLAT1").openStream()) {
            JsonObject reply = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            return new Gson().fromJson(reply.get("data"), new TypeToken<List<BillPaymentData>>() { }.getType());
        }
    }

    private static int position(List<BillPaymentData> bills, String billNo) {
        for (int i = 0; i < bills.size(); i++) {
            if (bills.get(i).bill_no.equals(billNo)) {
                return i;
            }
        }
        // A bill number not in the list fails the test, with that number as the message.
        throw new AssertionError(billNo);
    }

    /** A new row of the adapter, made in the pending list. */
    private static RecyclerView.ViewHolder holder(RecyclerView.Adapter adapter, Activity activity) {
        // View type 0 is passed for every row, and the pending list serves only as the parent to
        // inflate into.
        return adapter.createViewHolder(activity.findViewById(R.id.pending_bill_list_recyclerView), 0);
    }

    /** Logs the seeded resident in as LoginActivity does, then opens the bill screen on its pending tab. */
    private static BillPaymentActivity openBills() throws Exception {
        TestSupport.login("resident@example.com", "resident123");
        BillPaymentActivity activity = Robolectric.buildActivity(BillPaymentActivity.class).setup().get();
        RecyclerView pending = activity.findViewById(R.id.pending_bill_list_recyclerView);
        // Two pending rows mean the load is done; every test using this helper relies on that
        // count.
        waitUntil(() -> pending.getChildCount() == 2);
        return activity;
    }

    private static View row(Activity activity, int position) {
        return ((ViewGroup) activity.findViewById(R.id.pending_bill_list_recyclerView)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static AlertDialog openPayDialog(Activity activity) {
        row(activity, 0).findViewById(R.id.btn_pay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_payment_mode)).setSelection(1); // Credit Card
        // Lets the spinner selection's callbacks run on the main looper before the dialog is used.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    private static JsonObject bill(Portal portal, String id) {
        return portal.find("bills", id);
    }

    private static void assertDownloaded(String name, String served) throws Exception {
        File file = new File(AppUtility.documentPath, name);
        byte[] expected;
        // The expected bytes are read from the portal's document path before waiting, so the
        // target length is fixed.
        try (InputStream in = new URL(ServerHelper.DOCUMENT_BASE_PATH + served).openStream()) {
            expected = in.readAllBytes();
        }
        // The download may still be writing, so the file length is polled until it reaches the
        // served size before the contents are compared.
        waitUntil(() -> file.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }
}

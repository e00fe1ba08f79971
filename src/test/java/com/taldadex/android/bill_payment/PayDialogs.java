package com.taldadex.android.bill_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.taldadex.android.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.taldadex.android.R;

import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

/** The bill payment dialog's steps, shared by the home tab's and the bill screen's tests. */
public final class PayDialogs {

    private PayDialogs() {
    }

    /**
     * Pays the first pending bill (B1) through the dialog that open shows: a bad amount disables OK, a missing
     * comment is required, Atom's stand-in answers unpaid and nothing is saved, then the test's own paid answer
     * is taken with the transaction txn, up to the success toast.
     */
    public static void payUnpaidThenPaid(Activity host, Supplier<AlertDialog> open, Portal portal, String badAmount, String txn)
            throws InterruptedException {
        ShadowActivity shadow = shadowOf(host);
        AlertDialog dialog = open.get();
        EditText amount = dialog.findViewById(R.id.et_amount);
        assertEquals("1500.00", amount.getText().toString());
        amount.setText(badAmount);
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

        // the test's own paid answer: the success dialog's close saves the payment
        started = confirm(open.get(), "March dues");
        shadow.receiveResult(started, Activity.RESULT_OK, paid(txn, "1500.00"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bill_payment_success), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog).performClick();
        waitUntil(() -> "Bill Payment Success".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the comment, taps OK and returns the intent started for Atom's PayActivity. */
    public static Intent confirm(AlertDialog dialog, String comment) {
        ((EditText) dialog.findViewById(R.id.et_comment)).setText(comment);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("CC", started.getStringExtra("cardtype"));
        assertEquals("Asha", started.getStringExtra("customerName"));
        return started;
    }

    /** The result Atom gives for a payment taken: f_code success_00 and the transaction's details. */
    public static Intent paid(String txn, String amount) {
        Intent result = new Intent();
        result.putExtra("status", "Transaction successful");
        result.putExtra("responseKeyArray", new String[]{"f_code", "mmp_txn", "amt", "date", "discriminator", "CardNumber"});
        result.putExtra("responseValueArray", new String[]{"success_00", txn, amount, "20/03/2024 11:00:00", "CC", "XXXX1111"});
        return result;
    }

    /** The text of the payment result dialog now showing. */
    public static String dialogMessage() {
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.close_dialog);
        return ((TextView) ((ViewGroup) close.getParent()).getChildAt(0)).getText().toString();
    }
}

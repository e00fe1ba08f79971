package com.taldadex.android.bill_payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.taldadex.android.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The bill payment dialog's steps, shared by the home tab's and the bill screen's tests. */
public final class PayDialogs {

    private PayDialogs() {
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

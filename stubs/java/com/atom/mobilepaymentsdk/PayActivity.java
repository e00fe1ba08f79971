// Stand-in for the Atom mobile payment SDK's payment screen, which no registry here serves.
// Billing: it never takes a payment. It finishes at once with a failed answer (an f_code
// other than "success_00"), which the app reads as unpaid.
package com.atom.mobilepaymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("status", "Transaction failed");
        result.putExtra("responseKeyArray", new String[]{"f_code", "mer_txn", "amt"});
        result.putExtra("responseValueArray", new String[]{"F",
                getIntent().getStringExtra("txnid"), getIntent().getStringExtra("amt")});
        setResult(RESULT_CANCELED, result);
        finish();
    }
}

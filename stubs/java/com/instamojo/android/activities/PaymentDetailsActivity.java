// Stand-in for the Instamojo payment SDK's payment screen, which no registry here serves.
// Billing: it never takes a payment. It finishes at once as cancelled, handing back the
// order's ID but no transactionID and no paymentID, which the app reads as unpaid.
package com.instamojo.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.instamojo.android.models.Order;

public class PaymentDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Order order = getIntent().getParcelableExtra("order");
        Intent result = new Intent();
        if (order != null) {
            result.putExtra("orderId", order.getId());
        }
        setResult(RESULT_CANCELED, result);
        finish();
    }
}

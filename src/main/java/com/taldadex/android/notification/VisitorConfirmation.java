/*
 * A title-less dialog built from three strings captured at construction. Each string is placed
 * into its own formatted string resource when the dialog is created, and the single button
 * dismisses the dialog.
 */
package com.taldadex.android.notification;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taldadex.android.R;

/**
 * The popup MyFirebaseMessagingService shows over the current screen when a visitor arrives: the
 * visitor's name, purpose and company, and a button that closes it.
 */
public class VisitorConfirmation extends Dialog {

    /**
     * These are set once in the constructor and read only in onCreate, which runs when the dialog
     * is first shown.
     */
    private final String name, purpose, company;

    public VisitorConfirmation(Context context, String name, String purpose, String company) {
        super(context);
        this.name = name;
        this.purpose = purpose;
        this.company = company;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this call before setContentView. Requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.visitor_confirmation);

        TextView tvName = findViewById(R.id.visitor_tv_name);
        TextView tvPurpose = findViewById(R.id.visitor_tv_purpose);
        TextView tvCompany = findViewById(R.id.visitor_tv_company);
        Button close = findViewById(R.id.visitor_btn_close);

        // Each resource is a format string, and the value fills its placeholder. A null value is
        // formatted as the text "null".
        tvName.setText(getContext().getString(R.string.visitor_name, name));
        tvPurpose.setText(getContext().getString(R.string.visitor_purpose, purpose));
        tvCompany.setText(getContext().getString(R.string.visitor_company, company));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog. Nothing else is done with the visitor data.
                dismiss();
            }
        });
    }
}

/*
 * Sets up a form screen. onCreate inflates the layout, and initViews looks up the name, email,
 * phone and OTP fields, the OTP row, a verify label, a service spinner and the submit button. The
 * activity then makes itself the button's click listener.
 */
package com.taldadex.android.guest_user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldadex.android.R;

import module.base.BaseActivity;

public class GuestOrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etOTP;
    private LinearLayout layoutOTP;
    private TextView tvVerifyOTP;
    private Spinner spinnerService;
    private Button btnSubmit;
    private boolean OTPVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_order_detail_activity);
        initViews();
    }

    /**
     * This must run after setContentView, because findViewById searches the inflated layout and
     * would return null before it. Each cast throws ClassCastException if the view with that id is
     * of a different type in the layout.
     */
    private void initViews() {
        etName = (EditText) findViewById(R.id.guest_order_detail_et_name);
        etEmail = (EditText) findViewById(R.id.guest_order_detail_et_email);
        etPhone = (EditText) findViewById(R.id.guest_order_detail_et_phone);
        etOTP = (EditText) findViewById(R.id.guest_order_detail_et_otp);
        layoutOTP = (LinearLayout) findViewById(R.id.guest_order_detail_layout_otp);
        tvVerifyOTP = (TextView) findViewById(R.id.guest_order_detail_tv_verify_otp);
        spinnerService = (Spinner) findViewById(R.id.guest_order_detail_spinner_service);
        btnSubmit = (Button) findViewById(R.id.guest_order_detail_btn_next);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    private void proccessGetServiceList() {

    }

    private void proccessSendOTP() {

    }

    private void proccessVerifyOTP() {

    }
}

/*
 * Runs the second stage of resident registration: the user confirms a mobile number by one-time
 * code, then an email, then sets a password, and a registration request is sent. The user record
 * comes in as the "parcelUserDetail" intent extra. When it is present, the screen opens a
 * non-cancelable dialog where each worker returned for the user's client is marked yes or no, and
 * the chosen ids are collected in two lists. Each click builds a query string and calls a send,
 * verify or register helper. Successful verify callbacks reveal the next section and write the
 * confirmed value back into the shared user record, which the final request reads together with
 * the worker lists.
 */
package com.taldadex.android.login_registration_forgotpw;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;

import java.util.ArrayList;
import java.util.List;

import module.adapter.AttachWorkerRecyclerAdapter;
import module.base.BaseActivity;
import module.bin.ParcelUserDetail;
import module.bin.WorkerAllData;
import module.blu.ParamUtils;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.service.RequestCallBackList;
import module.service.WorkerService;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

/**
 * Serves as the click listener for the screen's own buttons and for the yes/no buttons inside the
 * worker dialog's adapter items.
 */
public class RegisterVerifications1 extends BaseActivity implements View.OnClickListener, AttachWorkerRecyclerAdapter.MyOnClickListener {

    /**
     * Worker ids in the order the user answered; that order becomes the array index of each id in
     * the registration request.
     */
    private List<String> verifiedWorkers = new ArrayList<>(), unVerifiedWorkers = new ArrayList<>();

    /**
     * Built once in onCreate; the Done button's listener dismisses alertDialog, so it must be
     * assigned before that listener can fire.
     */
    private AlertDialog.Builder alertBuilder;
    private AlertDialog alertDialog;
    private LinearLayoutManager layoutManager;
    private RecyclerView workerRecycler;
    private TextView tvDone;
    private View attachWorkerView;

    /**
     * Filled from the server response, then shrunk by onMyClick; adapter positions index into this
     * list.
     */
    private List<WorkerAllData> workerAllDataList;
    private AttachWorkerRecyclerAdapter attachWorkerRecyclerAdapter;

    private ImageView ivBack;
    private LinearLayout layoutEmail, layoutEmailOtp, layoutNumberOtp, layoutPassword;
    private EditText etNumber, etNumberOtp, etEmail, etEmailOtp, etPW, etCPW;
    private TextView tvSendNumberOtp, tvSendEmailOtp, tvResendNumberOtp, tvResendEmailOtp, tvVerifyNumberOtp, tvVerifyEmailOtp, tvChangeNumber, tvChangeEmail, tvContinue;
    private ParcelUserDetail parcelUserDetail;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verifications);

        initViews();

        // Inflated with no parent because it becomes the dialog's content; the recycler and Done
        // button are looked up in this view, not in the activity layout.
        attachWorkerView = LayoutInflater.from(RegisterVerifications1.this).inflate(R.layout.dialog_attach_worker, null);
        // The dialog, worker request and prefilled fields are set up only when the extra is
        // present, but the button listeners below are registered either way.
        if (getIntent().getExtras().containsKey("parcelUserDetail")) {
            parcelUserDetail = getIntent().getParcelableExtra("parcelUserDetail");

            workerRecycler = attachWorkerView.findViewById(R.id.dialog_attach_worker_recycler);
            tvDone = attachWorkerView.findViewById(R.id.dialog_attach_worker_tv_done);

            // Workers scroll horizontally, one row of cards in the dialog.
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            workerRecycler.setLayoutManager(layoutManager);

            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setView(attachWorkerView);
            alertBuilder.setCancelable(false);
            // The request is asynchronous, so the dialog is created and shown before any workers
            // arrive; the callback later sets the adapter on workerRecycler, which is why the
            // recycler is looked up first. When offline, no adapter is ever set.
            processGetWorkers();
            alertDialog = alertBuilder.create();

            tvDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done only closes the dialog; each yes/no answer was already recorded by
                    // onMyClick when it was tapped.
                    Toast.makeText(RegisterVerifications1.this, "All set! Please authenticate your details", Toast.LENGTH_LONG).show();
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
            // Runs after the dialog is shown and needs parcelUserDetail, which is only assigned in
            // this branch.
            setDataToView();
        }

        ivBack.setOnClickListener(this);
        tvSendNumberOtp.setOnClickListener(this);
        tvSendEmailOtp.setOnClickListener(this);
        tvResendNumberOtp.setOnClickListener(this);
        tvResendEmailOtp.setOnClickListener(this);
        tvVerifyNumberOtp.setOnClickListener(this);
        tvVerifyEmailOtp.setOnClickListener(this);
        tvChangeNumber.setOnClickListener(this);
        tvChangeEmail.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
    }

    private void initViews() {
        ivBack = findViewById(R.id.register_verification_iv_back);
        layoutEmail = findViewById(R.id.register_verifications_layout_email);
        layoutEmailOtp = findViewById(R.id.register_verifications_layout_email_otp);
        layoutNumberOtp = findViewById(R.id.register_verifications_layout_number_otp);
        layoutPassword = findViewById(R.id.register_verifications_layout_pw);
        etNumber = findViewById(R.id.register_verifications_et_number);
        etNumberOtp = findViewById(R.id.register_verifications_et_otp);
        etEmail = findViewById(R.id.register_verifications_et_email);
        etEmailOtp = findViewById(R.id.register_verifications_et_email_otp);
        etPW = findViewById(R.id.register_verifications_et_pw);
        etCPW = findViewById(R.id.register_verifications_et_c_pw);
        tvSendNumberOtp = findViewById(R.id.register_verifications_tv_send_otp);
        tvSendEmailOtp = findViewById(R.id.register_verifications_tv_send_email);
        tvResendNumberOtp = findViewById(R.id.register_verifications_tv_resend_otp);
        tvResendEmailOtp = findViewById(R.id.register_verifications_tv_resend_email);
        tvVerifyNumberOtp = findViewById(R.id.register_verifications_tv_verify_otp);
        tvVerifyEmailOtp = findViewById(R.id.register_verifications_tv_verify_email);
        tvChangeNumber = findViewById(R.id.register_verifications_tv_change_number);
        tvChangeEmail = findViewById(R.id.register_verifications_tv_change_email);
        tvContinue = findViewById(R.id.register_verifications_tv_done);
    }


    /**
     * Prefills both fields from the record and locks the number, then hides the email section and
     * the mobile code entry, so the only first step is sending a code to the stored number.
     */
    private void setDataToView() {
        etNumber.setText(parcelUserDetail.mobile);
        etEmail.setText(parcelUserDetail.email);

        etNumber.setEnabled(false);

        layoutEmail.setVisibility(View.GONE);
        layoutNumberOtp.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.register_verification_iv_back:
                finish();
                break;

            case R.id.register_verifications_tv_send_otp:
                // The number is locked before the request so the later verify call sends the same
                // number the code was sent to.
                if (Validation.isPhoneNumber(etNumber, true)) {
                    etNumber.setEnabled(false);
                    StringBuilder paramsOtp = new StringBuilder();
                    paramsOtp.append("?")
                            .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id)
                            .append("&").append(ParamUtils.mobile).append("=").append(etNumber.getText().toString());
                    LogUtil.debug("PARAMS: " + paramsOtp.toString());
                    // Passing tvSendNumberOtp selects the mobile branch in the success callback.
                    // For unique_id "u42" and number "5551234" the query is "?" +
                    // ParamUtils.user_id + "=u42&" + ParamUtils.mobile + "=5551234".
                    processSendOTP(paramsOtp.toString(), ServerHelper.SEND_OTP_RESIDENT_MOBILE, tvSendNumberOtp);
                }
                break;

            case R.id.register_verifications_tv_send_email:
                if (Validation.isEmailAddress(etEmail, true)) {
                    etEmail.setEnabled(false);
                    StringBuilder paramsEmailOtp = new StringBuilder();
                    paramsEmailOtp.append("?")
                            .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id)
                            .append("&").append(ParamUtils.email).append("=").append(Uri.encode(etEmail.getText().toString()));
                    LogUtil.debug("PARAMS: " + paramsEmailOtp.toString());
                    processSendOTP(paramsEmailOtp.toString(), ServerHelper.SEND_OTP_RESIDENT_EMAIL, tvSendEmailOtp);
                }
                break;

            // Resend skips validation and reuses the locked number. It passes the send view, not
            // the resend view, so the callback's send-number branch re-shows the code entry.
            case R.id.register_verifications_tv_resend_otp:
                etNumber.setEnabled(false);
                StringBuilder paramsResendOtp = new StringBuilder();
                paramsResendOtp.append("?")
                        .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id)
                        .append("&").append(ParamUtils.mobile).append("=").append(etNumber.getText().toString());
                LogUtil.debug("PARAMS: " + paramsResendOtp.toString());
                processSendOTP(paramsResendOtp.toString(), ServerHelper.SEND_OTP_RESIDENT_MOBILE, tvSendNumberOtp);
                break;

            case R.id.register_verifications_tv_resend_email:
                etEmail.setEnabled(false);
                // The email code entry is shown at once, before the server replies; the mobile
                // resend waits for a success status instead.
                layoutEmailOtp.setVisibility(View.VISIBLE);
                StringBuilder paramsResendEmail = new StringBuilder();
                paramsResendEmail.append("?")
                        .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id)
                        .append("&").append(ParamUtils.email).append("=").append(Uri.encode(etEmail.getText().toString()));
                LogUtil.debug("PARAMS: " + paramsResendEmail.toString());
                processSendOTP(paramsResendEmail.toString(), ServerHelper.SEND_OTP_RESIDENT_EMAIL, tvSendEmailOtp);
                break;

            case R.id.register_verifications_tv_verify_otp:
                // Requires some text in the code field. The request repeats the mobile number with
                // the code so the server can match them, and tvVerifyNumberOtp selects the mobile
                // branch of the verify callback.
                if (Validation.hasText(etNumberOtp)) {

                    StringBuilder paramsVerifyOtp = new StringBuilder();
                    paramsVerifyOtp.append("?")
                            .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id)
                            .append("&").append(ParamUtils.mobile).append("=").append(etNumber.getText().toString())
                            .append("&").append(ParamUtils.otp).append("=").append(etNumberOtp.getText().toString());
                    LogUtil.debug("PARAMS: " + paramsVerifyOtp.toString());
                    processVerifyOTP(paramsVerifyOtp.toString(), ServerHelper.VERIFY_OTP_RESIDENT_MOBILE, tvVerifyNumberOtp);
                }
                break;
            case R.id.register_verifications_tv_verify_email:
                // Sends the same encoded email that was used for sending the code, plus the
                // entered code. tvVerifyEmailOtp selects the email branch of the callback.
                if (Validation.hasText(etEmailOtp)) {

                    StringBuilder paramsVerifyEmail = new StringBuilder();
                    paramsVerifyEmail.append("?")
                            .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id)
                            .append("&").append(ParamUtils.email).append("=").append(Uri.encode(etEmail.getText().toString()))
                            .append("&").append(ParamUtils.otp).append("=").append(etEmailOtp.getText().toString());
                    LogUtil.debug("PARAMS: " + paramsVerifyEmail.toString());
                    processVerifyOTP(paramsVerifyEmail.toString(), ServerHelper.VERIFY_OTP_RESIDENT_EMAIL, tvVerifyEmailOtp);
                }
                break;

            // Clears and unlocks the number and hides the code entry, so a new code must be sent.
            // After a successful verify this button is disabled, so a verified number can no
            // longer be changed here.
            case R.id.register_verifications_tv_change_number:
                etNumber.setText("");
                etNumber.setEnabled(true);
                layoutNumberOtp.setVisibility(View.GONE);
                break;

            // Clears and unlocks the email and hides its code entry. A new code must then be sent
            // before the email can be verified.
            case R.id.register_verifications_tv_change_email:
                etEmail.setText("");
                etEmail.setEnabled(true);
                layoutEmailOtp.setVisibility(View.GONE);
                break;

            // Registration is sent only when a password is entered and the confirmation check on
            // the two password fields passes.
            case R.id.register_verifications_tv_done:
                if (Validation.hasText(etPW) && Validation.isConfirmPassword(etPW, etCPW)) {
                    processRegister();
                }
                break;
        }
    }

    /**
     * Asks for the workers of the user's client. The offline check comes after the query is built,
     * so an offline start leaves the dialog showing with an empty recycler.
     */
    private void processGetWorkers() {
        StringBuilder param = new StringBuilder();
        param.append("?")
                .append(ParamUtils.client_id).append("=").append(parcelUserDetail.client_id);
        LogUtil.debug("PARAMS: " + param.toString());

        if (!isOnline())
            return;

        WorkerService.getInstance(this).getAttachWorkers(param.toString(),
                new RequestCallBackList() {
                    @Override
                    public void onSuccess(List responseList) {
                        // The raw list is stored unchecked. onMyClick later reads worker_id.$id
                        // from its elements, so they must be WorkerAllData.
                        workerAllDataList = responseList;
                        attachWorkerRecyclerAdapter = new AttachWorkerRecyclerAdapter(RegisterVerifications1.this, workerAllDataList, tvDone);
                        attachWorkerRecyclerAdapter.setMyOnClickListener(RegisterVerifications1.this);
                        workerRecycler.setAdapter(attachWorkerRecyclerAdapter);
                    }
                });
    }

    /**
     * Sends a code request. tv only tells the callback which section to open: a send-number or
     * send-email view opens its code entry, and any other id changes nothing.
     */
    private void processSendOTP(String params, String url, final TextView tv) {
        if (!isOnline())
            return;
        OtherService.getInstance(this).getStringObject(params, url,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            // Reacts only when the response's "status" equals "success", ignoring
                            // case. Any other status leaves the screen unchanged, and a missing
                            // "status" key is caught as a JSONException and printed.
                            if (((JSONObject) response).getString("status").equalsIgnoreCase("success")) {
                                switch (tv.getId()) {
                                    case R.id.register_verifications_tv_send_otp:
                                        etNumber.setEnabled(false);
                                        layoutNumberOtp.setVisibility(View.VISIBLE);
                                        break;
                                    case R.id.register_verifications_tv_send_email:
                                        etEmail.setEnabled(false);
                                        layoutEmailOtp.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Verifies a code. Success on the mobile branch unlocks the email section, and success on the
     * email branch unlocks the password section, which enforces the order mobile, then email, then
     * password.
     */
    private void processVerifyOTP(String params, String url, final TextView tv) {
        if (!isOnline())
            return;
        OtherService.getInstance(this).getStringObject(params, url,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            if (((JSONObject) response).getString("status").equalsIgnoreCase("success")) {
                                switch (tv.getId()) {
                                    case R.id.register_verifications_tv_verify_otp:
                                        // Disables every mobile control so the confirmed number
                                        // cannot be edited or re-sent afterwards.
                                        etNumber.setEnabled(false);
                                        etNumberOtp.setEnabled(false);
                                        tvSendNumberOtp.setEnabled(false);
                                        tvChangeNumber.setEnabled(false);
                                        tvVerifyNumberOtp.setEnabled(false);
                                        tvResendNumberOtp.setEnabled(false);
                                        layoutEmail.setVisibility(View.VISIBLE);
                                        layoutNumberOtp.setVisibility(View.GONE);
                                        // Stores the confirmed number in the shared record,
                                        // because getRegistrationParams reads the record, not the
                                        // field.
                                        parcelUserDetail.mobile = etNumber.getText().toString();
                                        break;
                                    case R.id.register_verifications_tv_verify_email:
                                        etEmail.setEnabled(false);
                                        etEmailOtp.setEnabled(false);
                                        tvSendEmailOtp.setEnabled(false);
                                        tvChangeEmail.setEnabled(false);
                                        tvVerifyEmailOtp.setEnabled(false);
                                        tvResendEmailOtp.setEnabled(false);
                                        layoutPassword.setVisibility(View.VISIBLE);
                                        layoutEmailOtp.setVisibility(View.GONE);
                                        // Stores the confirmed email in the record for the same
                                        // reason; the registration request reads
                                        // parcelUserDetail.email.
                                        parcelUserDetail.email = etEmail.getText().toString();
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Submits the registration through the multipart call with the query string from
     * getRegistrationParams. Only a success status acts: it clears prefs and opens the login
     * screen.
     */
    private void processRegister() {
        if (!isOnline())
            return;
        OtherService.getInstance(this).getStringObjectMultiPart(getRegistrationParams(), ServerHelper.REGISTER_TEMP_RESIDENT,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            if (((JSONObject) response).getString("status").equalsIgnoreCase("success")) {
                                Toast.makeText(RegisterVerifications1.this, "Registration Successful, please login with your credentials", Toast.LENGTH_LONG).show();
                                prefs.clear();
                                Intent intent = new Intent(RegisterVerifications1.this, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                                // login cannot return to the registration screens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Name, email and password are Uri-encoded, while mobile and client_id are appended as they
     * are. The worker ids follow as indexed entries.
     */
    private String getRegistrationParams() {
        StringBuilder regParams = new StringBuilder();
        regParams.append("?")
                .append(ParamUtils.name).append("=").append(Uri.encode(parcelUserDetail.name))
                .append("&").append(ParamUtils.email).append("=").append(Uri.encode(parcelUserDetail.email))
                .append("&").append(ParamUtils.mobile).append("=").append(parcelUserDetail.mobile)
                .append("&").append(ParamUtils.password).append("=").append(Uri.encode(etPW.getText().toString()))
                .append("&").append(ParamUtils.client_id).append("=").append(parcelUserDetail.client_id);
        // Separate counters, each starting at 0, so both arrays are numbered from zero. For
        // verified ids ["w1","w2"] the result gains "&" + ParamUtils.verified_worker + "[0]=w1&" +
        // ParamUtils.verified_worker + "[1]=w2". An empty list adds nothing.
        int i = 0;

        for (String v : verifiedWorkers) {
            regParams.append("&").append(ParamUtils.verified_worker).append("[").append(i).append("]").append("=").append(v);
            i++;
        }

        int j = 0;
        for (String u : unVerifiedWorkers) {
            regParams.append("&").append(ParamUtils.unverified_worker).append("[").append(j).append("]").append("=").append(u);
            j++;
        }

        return regParams.toString();
    }

    /**
     * A yes or no moves the worker's id into the matching list and removes it from
     * workerAllDataList, so each worker can be answered only once. A fresh adapter is set, so
     * positions are renumbered. For example, with [A,B,C] a yes at position 1 records B and leaves
     * [A,C], and the next position 1 refers to C.
     */
    @Override
    public void onMyClick(int viewId, int position) {
        switch (viewId) {
            case R.id.item_worker_attach_attach_radio_yes:
                verifiedWorkers.add(workerAllDataList.get(position).worker_id.$id);
                workerAllDataList.remove(position);
                attachWorkerRecyclerAdapter = new AttachWorkerRecyclerAdapter(RegisterVerifications1.this, workerAllDataList, tvDone);
                attachWorkerRecyclerAdapter.setMyOnClickListener(RegisterVerifications1.this);
                workerRecycler.setAdapter(attachWorkerRecyclerAdapter);
                break;
            case R.id.item_worker_attach_attach_radio_no:
                // The no branch mirrors the yes branch, but the id goes to unVerifiedWorkers,
                // which is sent as the separate unverified_worker array.
                unVerifiedWorkers.add(workerAllDataList.get(position).worker_id.$id);
                workerAllDataList.remove(position);
                attachWorkerRecyclerAdapter = new AttachWorkerRecyclerAdapter(RegisterVerifications1.this, workerAllDataList, tvDone);
                attachWorkerRecyclerAdapter.setMyOnClickListener(RegisterVerifications1.this);
                workerRecycler.setAdapter(attachWorkerRecyclerAdapter);
                break;
        }
    }
}

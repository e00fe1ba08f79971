/*
 * Drives the second stage of resident registration, starting from the partly filled user detail
 * passed in the launching intent. A non-cancelable dialog first lists the client's workers so the
 * user can mark each one as verified or unverified. The user then sends and verifies a mobile OTP,
 * sends and verifies an email OTP, and finally enters a password. The send and verify handlers are
 * shared by both channels, and the id of the TextView passed in decides which section is shown
 * next, so email unlocks only after mobile is verified and the password section only after email.
 * Registration posts the collected fields and both worker id lists, fetches the new user's record
 * by the returned id, copies it into prefs and opens MainActivity in a cleared task.
 */
package com.taldadex.android.login_registration_forgotpw;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.taldadex.android.main.MainActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import module.adapter.AttachWorkerRecyclerAdapter;
import module.base.BaseActivity;
import module.bin.ParcelUserDetail;
import module.bin.UserDetail;
import module.bin.UserRole;
import module.bin.WorkerAllData;
import module.blu.ParamUtils;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.service.RequestCallBackList;
import module.service.UserDetailService;
import module.service.WorkerService;
import module.utils.LogUtil;
import module.validation.Validation;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

/**
 * Acts as the click listener for every button on the form and as the worker adapter's listener, so
 * the yes/no choices in the dialog and the form actions all come back through methods of this
 * activity.
 */
public class RegisterVerifications extends BaseActivity implements View.OnClickListener,AttachWorkerRecyclerAdapter.MyOnClickListener
{
   private ImageView ivBack;
    private TextView tvSendNumberOtp, tvSendEmailOtp, tvResendNumberOtp, tvResendEmailOtp, tvVerifyNumberOtp, tvVerifyEmailOtp, tvChangeNumber, tvChangeEmail, tvContinue,tvDone;
    private EditText etNumber, etNumberOtp, etEmail, etEmailOtp, etPW, etCPW;
    private LinearLayout layoutEmail, layoutEmailOtp, layoutNumberOtp, layoutPassword;
    /**
     * Registration data from the intent. Its mobile and email are overwritten once each is
     * verified, and getRegistrationParams reads name, email, mobile and client_id from it, so it
     * must be set before any of the network handlers run.
     */
    private ParcelUserDetail parcelUserDetail;
    private UserDetail userdetail;
    /**
     * Inflated with no parent because it becomes the body of the alert dialog, so the recycler and
     * Done button are looked up in this view rather than in the activity layout.
     */
    private View attachWorkerView;
    private RecyclerView workerRecycler;
    private LinearLayoutManager layoutManager;
    /**
     * Workers still waiting for a yes/no choice. onMyClick removes each chosen entry, so the
     * positions the adapter reports index into this shrinking list.
     */
    private List<WorkerAllData> workerAllDataList;
    private AlertDialog.Builder alertBuilder;
    private AlertDialog alertDialog;
    private AttachWorkerRecyclerAdapter attachWorkerRecyclerAdapter;
    /**
     * Worker ids chosen as yes or no, kept in the order chosen, and sent as indexed array
     * parameters at registration.
     */
    private List<String> verifiedWorkers = new ArrayList<>();
    private List<String> unVerifiedWorkers = new ArrayList<>();
    /**
     * Builds the worker dialog only when the intent carries parcelUserDetail. Because getExtras()
     * is dereferenced directly, the activity must be started with extras. The form listeners are
     * attached whether or not the key is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verifications);

        initViews();
        // Inflated before the extras check so that the view already exists when the dialog is
        // assembled inside the branch.
        attachWorkerView = LayoutInflater.from(RegisterVerifications.this).inflate(R.layout.dialog_attach_worker, null);
        if(getIntent().getExtras().containsKey("parcelUserDetail"))
        {
            parcelUserDetail = getIntent().getParcelableExtra("parcelUserDetail");

            workerRecycler =  attachWorkerView.findViewById(R.id.dialog_attach_worker_recycler);
            tvDone = attachWorkerView.findViewById(R.id.dialog_attach_worker_tv_done);
            // Horizontal layout, so the workers scroll sideways in a single row.
            layoutManager = new LinearLayoutManager(RegisterVerifications.this, LinearLayoutManager.HORIZONTAL, false);
            workerRecycler.setLayoutManager(layoutManager);

            alertBuilder = new AlertDialog.Builder(RegisterVerifications.this);
            alertBuilder.setView(attachWorkerView);
            // Not cancelable, so back or an outside tap cannot close it; only the Done button
            // dismisses the dialog.
            alertBuilder.setCancelable(false);

            // The fetch is asynchronous and only sets the adapter when the response arrives. The
            // dialog is therefore created and shown right away, and the rows appear in it later.
            processGetWorkers();
            alertDialog = alertBuilder.create();
            tvDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Done only closes the dialog. The chosen ids stay in the two lists until
                    // getRegistrationParams sends them.
                    Toast.makeText(RegisterVerifications.this, "All set! Please authenticate your details", Toast.LENGTH_LONG).show();
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
            // Fills the form behind the dialog, which needs parcelUserDetail to have been read
            // above.
            setDataToView();

            /**
             * send OTP & Verify OTP both are same method but for sms & email they have different link. for sms and email
             */
        }

        // Every form button is routed to onClick(View), which switches on the view id.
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

    /**
     * Must run after setContentView and before setDataToView or any listener setup, because those
     * use the fields it fills.
     */
    private void initViews()
    {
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
     * Prefills mobile and email from the parcel and locks the mobile field. The email block and
     * the mobile OTP entry start hidden, so sending the mobile OTP is the first step offered.
     */
    private void setDataToView()
    {
        etNumber.setText(parcelUserDetail.mobile);
        etEmail.setText(parcelUserDetail.email);
        etNumber.setEnabled(false);
        layoutEmail.setVisibility(View.GONE);
        layoutNumberOtp.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.register_verification_iv_back:
                finish();
                break;
            case R.id.register_verifications_tv_send_otp:
                // The field is locked before the request so the number cannot change while the OTP
                // is in flight; the change-number button is what unlocks it again.
                if(Validation.isPhoneNumber(etNumber, true))
                {
                    etNumber.setEnabled(false);
                    // Yields '?', the user-id key, '=', unique_id, '&', the mobile key, '=' and
                    // the number. The number is appended as typed, without encoding.
                    StringBuilder builder = new StringBuilder();
                    builder.append("?")
                            .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id).append("&")
                            .append(ParamUtils.mobile).append("=").append(etNumber.getText().toString());
                    LogUtil.debug("PARAMS: " + builder.toString());
                    processSendOTP(builder.toString(), ServerHelper.SEND_OTP_RESIDENT_MOBILE, tvSendNumberOtp);
                }
                break;
            case R.id.register_verifications_tv_send_email:
                if(Validation.isEmailAddress(etEmail, true))
                {
                    etEmail.setEnabled(false);
                    StringBuilder builder = new StringBuilder();
                    builder.append("?")
                            .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id).append("&")
                            .append(ParamUtils.email).append("=").append(Uri.encode(etEmail.getText().toString()));
                    LogUtil.debug("PARAMS: " + builder.toString());
                    processSendOTP(builder.toString(), ServerHelper.SEND_OTP_RESIDENT_EMAIL, tvSendEmailOtp);
                }
                break;
            // Resend skips validation and reuses the send endpoint. It passes tvSendNumberOtp
            // rather than the resend view, so the success switch in processSendOTP matches its
            // send-mobile case and shows the OTP entry.
            case R.id.register_verifications_tv_resend_otp:
                etNumber.setEnabled(false);
                StringBuilder builder = new StringBuilder();
                builder.append("?")
                        .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id).append("&")
                        .append(ParamUtils.mobile).append("=").append(etNumber.getText().toString());
                LogUtil.debug("PARAMS: " + builder.toString());
                processSendOTP(builder.toString(), ServerHelper.SEND_OTP_RESIDENT_MOBILE, tvSendNumberOtp);
                break;
            case R.id.register_verifications_tv_resend_email:
                etEmail.setEnabled(false);
                // Unlike the mobile resend, this shows the email OTP block before the server
                // answers. Passing tvSendEmailOtp lets the success handler match its send-email
                // case as well.
                layoutEmailOtp.setVisibility(View.VISIBLE);
                StringBuilder builderResendEmail = new StringBuilder();
                builderResendEmail.append("?")
                        .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id).append("&")
                        .append(ParamUtils.email).append("=").append(Uri.encode(etEmail.getText().toString()));
                LogUtil.debug("PARAMS: " + builderResendEmail.toString());
                processSendOTP(builderResendEmail.toString(), ServerHelper.SEND_OTP_RESIDENT_EMAIL, tvSendEmailOtp);
                break;
            case R.id.register_verifications_tv_verify_otp:
                // Sends the OTP together with the current number so the server checks the pair. A
                // blank OTP field stops here without a request.
                if(Validation.hasText(etNumberOtp))
                {
                    StringBuilder builder1 = new StringBuilder();
                    builder1.append("?")
                            .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id).append("&")
                            .append(ParamUtils.mobile).append("=").append(etNumber.getText().toString()).append("&")
                            .append(ParamUtils.otp).append("=").append(etNumberOtp.getText().toString());
                    LogUtil.debug("PARAMS: " + builder1.toString());
                    processVerifyOTP(builder1.toString(), ServerHelper.VERIFY_OTP_RESIDENT_MOBILE, tvVerifyNumberOtp);
                }
                break;
            case R.id.register_verifications_tv_verify_email:
                if(Validation.hasText(etEmailOtp))
                {
                    StringBuilder builderEmail = new StringBuilder();
                    builderEmail.append("?")
                            .append(ParamUtils.user_id).append("=").append(parcelUserDetail.unique_id).append("&")
                            .append(ParamUtils.email).append("=").append(Uri.encode(etEmail.getText().toString())).append("&")
                            .append(ParamUtils.otp).append("=").append(etEmailOtp.getText().toString());
                    LogUtil.debug("PARAMS: " + builderEmail.toString());
                    processVerifyOTP(builderEmail.toString(), ServerHelper.VERIFY_OTP_RESIDENT_EMAIL, tvVerifyEmailOtp);
                }
                break;
            // Clears and unlocks the number and hides the OTP entry, so a fresh send is needed.
            // After a successful mobile verification this button is disabled, which fixes the
            // verified number.
            case R.id.register_verifications_tv_change_number:
                etNumber.setText("");
                etNumber.setEnabled(true);
                layoutNumberOtp.setVisibility(View.GONE);
                break;
            case R.id.register_verifications_tv_change_email:
                etEmail.setText("");
                etEmail.setEnabled(true);
                layoutEmailOtp.setVisibility(View.GONE);
                break;
            case R.id.register_verifications_tv_done:
                // The && short-circuits, so isConfirmPassword runs only when the password field
                // has text.
                if(Validation.hasText(etPW) && Validation.isConfirmPassword(etPW, etCPW))
                {
                    processRegister();
                }
                break;
        }
    }
    /**
     * Requests the client's workers and installs the adapter on success. The online check comes
     * after the params are built; when offline the method just returns and the dialog shows no
     * worker rows.
     */
    private void processGetWorkers()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("?")
                .append(ParamUtils.client_id).append("=").append(parcelUserDetail.client_id);
        LogUtil.debug("PARAMS: " + builder.toString());
        if(!isOnline())
            return;
        WorkerService.getInstance(RegisterVerifications.this).getAttachWorkers(builder.toString(), new RequestCallBackList() {
            @Override
            public void onSuccess(List objectList) {
                // The raw list from the service becomes the working list that onMyClick later
                // shrinks.
                workerAllDataList = objectList;
                // The adapter also receives tvDone.
                attachWorkerRecyclerAdapter = new AttachWorkerRecyclerAdapter(RegisterVerifications.this, workerAllDataList, tvDone);
                attachWorkerRecyclerAdapter.setMyOnClickListener(RegisterVerifications.this);
                workerRecycler.setAdapter(attachWorkerRecyclerAdapter);
            }
        });
    }
    /**
     * Shared by send and resend on both channels: url picks the endpoint and textView's id picks
     * the block to reveal. Only a status equal to 'success', ignoring case, changes the UI. Any
     * other status leaves the input disabled until the change button is tapped. A response without
     * status throws in getString and is only printed.
     */
    private void processSendOTP(String params, String url,final TextView textView)
    {
        if(!isOnline())
            return;
        OtherService.getInstance(RegisterVerifications.this).getStringObject(params, url, new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                try
                {
                    JSONObject jsonObject = (JSONObject) object;
                    String status = jsonObject.getString("status");
                    if(status.equalsIgnoreCase("success"))
                    {
                        switch (textView.getId())
                        {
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
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * On success the verified value is locked in. Every control of that channel is disabled, the
     * next section is revealed (email after mobile, password after email), and the value is
     * written back into parcelUserDetail.
     */
    private void processVerifyOTP(String params, String url,final TextView textView)
    {
        if(!isOnline())
            return;
        OtherService.getInstance(RegisterVerifications.this).getStringObject(params, url, new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                try
                {
                    JSONObject jsonObjectOTP = (JSONObject) object;
                    String statusOTP = jsonObjectOTP.getString("status");
                    if(statusOTP.equalsIgnoreCase("success"))
                    {
                        switch (textView.getId())
                        {
                            case R.id.register_verifications_tv_verify_otp:
                                etNumber.setEnabled(false);
                                etNumberOtp.setEnabled(false);
                                tvSendNumberOtp.setEnabled(false);
                                tvChangeNumber.setEnabled(false);
                                tvVerifyNumberOtp.setEnabled(false);
                                tvResendNumberOtp.setEnabled(false);
                                layoutEmail.setVisibility(View.VISIBLE);
                                layoutNumberOtp.setVisibility(View.GONE);
                                // Written back so that getRegistrationParams sends the verified
                                // number rather than the prefilled one.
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
                                // Same write-back for the email, which getRegistrationParams
                                // encodes.
                                parcelUserDetail.email = etEmail.getText().toString();
                                break;
                        }
                    }
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts the registration multipart request with the query from getRegistrationParams. On
     * success the new id is read from data.id and used to fetch the full user record. Any other
     * status only shows a toast. A missing data or id field ends in the JSONException catch with
     * nothing shown to the user.
     */
    private void processRegister()
    {
        if(!isOnline())
            return;
        OtherService.getInstance(RegisterVerifications.this).getStringObjectMultiPart(getRegistrationParams(), ServerHelper.REGISTER_TEMP_RESIDENT, new RequestCallBack()
        {
            @Override
            public void onSuccess(Object object) {
                try
                {
                    JSONObject jsonObject = (JSONObject) object;
                    String status  = jsonObject.getString("status");

                    if(status.equalsIgnoreCase("success"))
                    {
                        LogUtil.debug("If_gets_success===>");
                        userdetail = new UserDetail();

                        // data must be a JSONObject. For example,
                        // {"status":"success","data":{"id":"42"}} leads to
                        // callGetUserDataService("42").
                        String userid = ((JSONObject) jsonObject.get("data")).getString("id");
                        LogUtil.debug("userdetailIDIS==>"+userid);
                        callGetUserDataService(userid);
                    }
                    else
                    {
                        Toast.makeText(RegisterVerifications.this, "Something went wrong! please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
                catch(JSONException e)
                {
                    LogUtil.debug("Error========>");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the other requests, these params have no leading '?'; for id 42 they read as the id
     * key followed by =42. The catch covers every Exception, so a failure while parsing or saving
     * is only printed and the screen stays open.
     */
    private void callGetUserDataService(String user_unique_id) {
        if (!isOnline()) {
            return;
        }
        String params = ParamUtils.id + "=" + user_unique_id;
        LogUtil.debug("User_Unique_Id_Is===>" +params);
        UserDetailService.getInstance(this).userDetail(params, new RequestCallBack() {
            @Override
            public void onSuccess(Object object) {
                LogUtil.debug("If_gets_success_in_main===>");
                try {
                    JSONObject jsonObjectData = (JSONObject) object;
                    // Gson maps the response onto UserDetail by field name, giving the nested
                    // user_roles and _id values that saveDataToPreference reads.
                    UserDetail userDetail = new Gson().fromJson(jsonObjectData.toString(), UserDetail.class);
                    LogUtil.debug("userdetaildatais==========>" + jsonObjectData.toString());
                    saveDataToPreference(userDetail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes the first role whose account_type is "flat" and whose status is "Y", compared
     * case-insensitively. Its parent and employer ids become the parent and client (and flat) ids,
     * and its account type the stored one, which the home screens read. If there
     * is no such role, including an empty user_roles, prefs are cleared and nothing else happens.
     */
    private void saveDataToPreference(UserDetail userDetail)
    {
        LogUtil.debug("SavedToPreference===>");
        // Set only when a qualifying role is found; the profile fields below are stored only in
        // that case.
        boolean flag = false;
        for(UserRole userRole : userDetail.user_roles)
        {
            LogUtil.debug("UserRole==>"+(userRole == null));
            LogUtil.debug("ParentId: " + userRole.parent.$id);
            if(userRole.account_type.equalsIgnoreCase("flat") && userRole.status.equalsIgnoreCase("Y"))
            {
                LogUtil.debug("ParentId: " + userRole.parent.$id);
                flag =true;
                prefs.setParentId(userRole.parent.$id);
                prefs.setClientId(userRole.employer_id.$id);
                prefs.setFlat_id(userRole.employer_id.$id);
                prefs.setAccountType(userRole.account_type);
                break;
            }
        }
        if(!flag)
        {
            prefs.clear();
            return;
        }
        // Stored after the role-derived ids, so prefs end up holding both the role fields and the
        // profile.
        prefs.setUserId(userDetail._id.$id);
        prefs.setUserName(userDetail.name);
        prefs.setMobile(userDetail.mobile);
        prefs.setMobileStatus(userDetail.mobile_status);
        prefs.setEmail(userDetail.email);
        prefs.setEmailStatus(userDetail.email_status);
        prefs.setAddress(userDetail.address);
        prefs.setState(userDetail.state);
        prefs.setCity(userDetail.city);
        prefs.setPin(userDetail.pin);

        Toast.makeText(RegisterVerifications.this, "Registration Successful.", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(RegisterVerifications.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK replaces the whole task with MainActivity, so back
        // from there does not return to the registration screens; finish() closes this one as
        // well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the activation message. Both the Login button and a dismissal of the dialog lead to
     * rediredtToLoginScreen.
     */
    public void showRegSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your account is activated now, please login to access your account");
        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                rediredtToLoginScreen();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                rediredtToLoginScreen();
            }
        });
        dialog.show();
    }

    /**
     * Clears prefs before starting LoginActivity in a cleared task, so the login screen starts
     * without the values saved earlier.
     */
    private void rediredtToLoginScreen() {
        prefs.clear();
        Intent newActivity = new Intent(RegisterVerifications.this, LoginActivity.class);
        newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newActivity);
        finish();
    }

    /**
     * Builds the registration query from the parcel and the password field. Name, email and
     * password go through Uri.encode, while mobile and client_id are appended as they are. Worker
     * ids follow under indexed keys, numbered from zero separately for each list. For example,
     * verified [a,b] and unverified [c] append &V[0]=a&V[1]=b&U[0]=c, where V and U are the
     * ParamUtils names. An empty list appends nothing.
     */
    private String getRegistrationParams()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("?")
                .append(ParamUtils.name).append("=").append(Uri.encode(parcelUserDetail.name)).append("&")
                .append(ParamUtils.email).append("=").append(Uri.encode(parcelUserDetail.email)).append("&")
                .append(ParamUtils.mobile).append("=").append(parcelUserDetail.mobile).append("&")
                .append(ParamUtils.password).append("=").append(Uri.encode(etPW.getText().toString())).append("&")
                .append(ParamUtils.client_id).append("=").append(parcelUserDetail.client_id);
        // Separate counters give each list its own indices starting at zero.
        int i =0;
        for(String id: verifiedWorkers)
        {
            builder.append("&")
                    .append(ParamUtils.verified_worker).append("[").append(i).append("]").append("=").append(id);
            i++;
        }
        int j =0;
        for(String id: unVerifiedWorkers)
        {
            builder.append("&")
                    .append(ParamUtils.unverified_worker).append("[").append(j).append("]").append("=").append(id);
            j++;
        }

        // the password is masked in the log output
        LogUtil.debug("PARAMS: " + builder.toString().replace(ParamUtils.password + "=" + Uri.encode(etPW.getText().toString()), ParamUtils.password + "=***"));
        return builder.toString();
    }

    /**
     * Called by the adapter with the clicked radio's id and the row position. The worker's id is
     * filed as verified (yes) or unverified (no), the row is removed, and a new adapter is built
     * over the shortened list so the remaining rows renumber from zero. Any other id does nothing.
     * With [A,B,C], choosing yes at position 1 adds B's id to verifiedWorkers and leaves [A,C],
     * with C now at 1.
     */
    @Override
    public void onMyClick(int IdType, int position) {
        switch(IdType)
        {
            case R.id.item_worker_attach_attach_radio_yes:
                // The id is read before removal because remove shifts every later row down by one.
                verifiedWorkers.add(workerAllDataList.get(position).worker_id.$id);
                workerAllDataList.remove(position);
                // A new adapter is built instead of notifying the old one, so it binds to the list
                // as it is after the removal and gets this activity as its listener again.
                attachWorkerRecyclerAdapter = new AttachWorkerRecyclerAdapter(RegisterVerifications.this, workerAllDataList, tvDone);
                attachWorkerRecyclerAdapter.setMyOnClickListener(RegisterVerifications.this);
                workerRecycler.setAdapter(attachWorkerRecyclerAdapter);
                break;
            case R.id.item_worker_attach_attach_radio_no:
                unVerifiedWorkers.add(workerAllDataList.get(position).worker_id.$id);
                workerAllDataList.remove(position);
                attachWorkerRecyclerAdapter = new AttachWorkerRecyclerAdapter(RegisterVerifications.this, workerAllDataList, tvDone);
                attachWorkerRecyclerAdapter.setMyOnClickListener(RegisterVerifications.this);
                workerRecycler.setAdapter(attachWorkerRecyclerAdapter);
                break;
        }
    }
}

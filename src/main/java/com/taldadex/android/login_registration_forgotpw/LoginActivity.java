/*
 * Routes the user at launch and handles the login screen. Opened without a "source" extra, it
 * forwards straight to the home screen that matches the stored account type if prefs say the user
 * is logged in, or to sign-up otherwise, and closes itself. Opened through createIntent, it
 * pre-fills the email and logs in as "Guest". A login goes through validateInput, the login
 * request, fetching the Firebase instance token, sending that token to the server, saving the user
 * to prefs and then routing. The forgot-password dialog sends the typed email as a query string to
 * the reset endpoint and reports the JSON status in a toast.
 */
package com.taldadex.android.login_registration_forgotpw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.taldadex.android.R;
import com.taldadex.android.independent_user.IndependentUserActivity;
import com.taldadex.android.independent_user.OrderNowActivity;
import com.taldadex.android.login_registration_forgotpw.signup.SignUpActivity;
import com.taldadex.android.main.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.regex.Pattern;

import module.bin.UserDetail;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.service.UserService;
import module.utilityvalidation.Validation;
import module.utilityvalidation.Validations;
import module.utilityvalidation.Validator;
import module.utils.LogUtil;

import org.json.JSONObject;
import module.blu.ServerHelper;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra key set by createIntent and read in onCreate; its presence decides whether the screen
     * is shown or skipped.
     */
    private static final String EXTRA_SOURCE = "source";
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText etEmail;
    private EditText etPW;
    private TextView tvRegister;
    private TextView tvForgotPW;
    private Button btnLogin;
    private Button btnGuestOrder;
    private ApplicationPrefs prefs;
    /**
     * Shared by every navigation path here and reassigned before each startActivity call.
     */
    private Intent intent;


    // Account type sent on login; switched to "Guest" when opened with an email extra
    private String mAccountType = "flat";


    /**
     * The given string ends up in the email field, not treated as a link, and its presence
     * switches the login account type to "Guest".
     */
    public static Intent createIntent(Context mContext, String url) {
        Intent i = new Intent(mContext, LoginActivity.class);
        i.putExtra(EXTRA_SOURCE, url);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is set up before the layout and prefs so that failures later in onCreate are
        // reported too.
        Fabric.with(this, new Crashlytics());

        hideSystemUI();

        setContentView(R.layout.activity_login);

        initViews();

        // Must be assigned before the branch below, which reads login state and account type from
        // it.
        prefs = ApplicationPrefs.getInstance(this);

        Bundle b = getIntent().getExtras();
        // The key alone keeps this screen open. If its value is null, the email stays empty and
        // mAccountType stays "flat", but focus still moves to the password field.
        if (b != null && b.containsKey(EXTRA_SOURCE)) {
            String url = b.getString(EXTRA_SOURCE);
            if (url != null) {
                etEmail.setText(url);
                mAccountType = "Guest";
            }

            // Put cursor to PW
            etPW.requestFocus();

        } else {
            if (prefs.isLogin()) {
                // Only "flat", in any letter case, leads to MainActivity. Every other stored type,
                // "Guest" included, opens IndependentUserActivity.
                if (prefs.getAccountType().equalsIgnoreCase("flat")) {
                    intent = new Intent(this, MainActivity.class);
                } else {
                    intent = new Intent(this, IndependentUserActivity.class);
                }
                startActivity(intent);
                // finish() does not return from onCreate, so the click listeners below are still
                // attached, even though the activity is closing.
                finish();
            } else {
                intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
                finish();
            }
        }


        tvRegister.setOnClickListener(this);
        tvForgotPW.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnGuestOrder.setOnClickListener(this);
    }

    /**
     * Bind all the Views here
     */
    private void initViews() {
        etEmail = findViewById(R.id.login_et_email);
        etPW = findViewById(R.id.login_et_pw);
        tvRegister = findViewById(R.id.login_tv_register);
        tvForgotPW = findViewById(R.id.login_tv_forgot_pw);
        btnLogin = findViewById(R.id.login_btn);
        btnGuestOrder = findViewById(R.id.login_btn_guest_order);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here, such as the email and password fields, fall through and do nothing.
        switch (view.getId()) {
            case R.id.login_tv_register:
                // navigate to Sign Up Screen
                intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
                break;

            case R.id.login_btn:
                // The login request is sent only when all three checks in validateInput pass.
                if (validateInput()) {
                    processLogin();
                }
                break;

            case R.id.login_tv_forgot_pw:
                showForgotPasswordDialog();
                break;

            case R.id.login_btn_guest_order:
                intent = new Intent(this, OrderNowActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Now hit API for login with input params
     */
    private void processLogin() {
        // Each step below runs only inside the success callback of the step before it, so the user
        // is saved and routed only after both the login and the token update succeed.
        UserService.getInstance(this).loginUser(getLoginParams(), new RequestCallBack() {
            @Override
            public void onSuccess(Object o) {
                UserDetail userDetails = (UserDetail) o;
                HashMap<String, String> param = new HashMap<>();
                // The server user id is read from the login response and later sent alongside the
                // FCM token.
                param.put(ParamUtils.user_id, userDetails._id.$id);
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                // If the token fetch fails, the method just logs and returns, and
                                // the user stays on this screen without being saved as logged in.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                String token = task.getResult().getToken();
                                Log.d(TAG, "Token received");
                                param.put(ParamUtils.fcm_token, token);

                                UserService.getInstance(LoginActivity.this).updateFCMToken(param, new RequestCallBack() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        // Prefs are written only here, after the server has
                                        // accepted the token.
                                        saveDataToLocal(userDetails);
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Sends the raw text of both fields with no trimming. mAccountType is "flat" unless onCreate
     * switched it to "Guest".
     */
    private HashMap<String, String> getLoginParams() {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put(ParamUtils.email, etEmail.getText().toString());
        mParams.put(ParamUtils.password, etPW.getText().toString());
        mParams.put(ParamUtils.account_type, mAccountType);
        return mParams;
    }

    /**
     * Success block, save required data to local
     * navigate to Home
     *
     * @param userDetails
     */
    private void saveDataToLocal(UserDetail userDetails) {
        // Save flat id to local
        prefs.setFlat_id(String.valueOf(userDetails.user_roles.get(0).employer_id.$id));
        LogUtil.debug("LoginActivity flat_id = " + prefs.getFlat_id());
        prefs.saveUserDetails(userDetails);
        // Reads the account type back after saveUserDetails, so routing follows whatever prefs
        // hold once the new user details are stored.
        if (prefs.getAccountType().equalsIgnoreCase("flat")) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, IndependentUserActivity.class);
        }
        startActivity(intent);
        // finish() removes the login screen, so Back from home does not return here.
        finish();
    }

    /**
     * Input Validation Logic handled here
     *
     * @return
     */
    private boolean validateInput() {
        return new Validator()
                .validate(etEmail, (TextInputLayout) null, R.string.error_email_required,
                        new Validation[]{Validations.NOT_EMPTY})
                .validate(etEmail, (TextInputLayout) null, R.string.error_email_phone_valid,
                        new Validation[]{Validations.IS_REGEX(Pattern.compile
                                ("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}|\\d{10}$",
                                        Pattern.CASE_INSENSITIVE))})
                .validate(etPW, (TextInputLayout) null, R.string.error_required,
                        new Validation[]{Validations.NOT_EMPTY})
                .isValid();
    }

    /**
     * When a user clicks on Forgot password
     * a dialog pops up and user enters email address
     * * Api is hit and email gets sent to user account
     */
    private void showForgotPasswordDialog() {
        // The view is inflated with no parent because the dialog supplies one through setView.
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_forgot_pw, null);
        TextView tvContinue = viewDialog.findViewById(R.id.dialog_forgot_pw_tv_continue);
        EditText etAccountEmail = viewDialog.findViewById(R.id.dialog_forgot_pw_et_email);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(viewDialog);
        final AlertDialog dialog = dialogBuilder.create();
        // The dialog is shown before the listener is attached. It stays open until a success
        // status arrives, because only that path dismisses it.
        dialog.show();
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the dialog's own email field, not the login screen's etEmail.
                if (module.validation.Validation.isEmailAddress(etAccountEmail, true)) {
                    String mEmail = "?" + ParamUtils.email + "=" + Uri.encode(etAccountEmail.getText().toString());
                    OtherService.getInstance(LoginActivity.this).getStringObject(mEmail,
                            ServerHelper.RESET_PASSWORD, new RequestCallBack() {
                                @Override
                                public void onSuccess(Object object) {
                                    try {
                                        // A response that is not a JSONObject throws
                                        // ClassCastException here, which the catch below turns
                                        // into the generic toast.
                                        JSONObject jsonObject = (JSONObject) object;
                                        String msg;
                                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                            dialog.dismiss();
                                            Toast.makeText(LoginActivity.this, "New password sent to your registered Email!", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Something went wrong scenario
                                            JSONObject jObjMsg = jsonObject.getJSONObject("message");
                                            // Shows only the first entry of message.msg, and only
                                            // if it is non-empty. A missing "message" or "msg" key
                                            // throws a JSONException instead, which ends in the
                                            // generic toast.
                                            if (jObjMsg.getJSONArray("msg").get(0).toString().length() > 0) {
                                                msg = jObjMsg.getJSONArray("msg").get(0).toString();
                                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        LogUtil.debug("ChangePWException: " + e.getMessage());
                                        // Any parsing failure leaves the dialog open so the user
                                        // can try again.
                                        Toast.makeText(LoginActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }

            private boolean hasValidInput() {
                return new Validator()
                        .validate(etEmail, (TextInputLayout) null, R.string.error_email_required,
                                new Validation[]{Validations.NOT_EMPTY})
                        .validate(etEmail, (TextInputLayout) null, R.string.error_email_phone_valid,
                                new Validation[]{Validations.IS_REGEX(Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}|\\d{10}$",
                                        Pattern.CASE_INSENSITIVE))})
                        .isValid();
            }
        });
    }

    /**
     * Called before setContentView so the window is already fullscreen when the layout is first
     * drawn.
     */
    private void hideSystemUI() {

        // Before API 16 only the fullscreen window flag is set. From 16 on, the system UI flags
        // also hide the navigation bar and lay the content out behind the system bars.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            View decorView = getWindow().getDecorView();
            // SYSTEM_UI_FLAG_IMMERSIVE keeps the navigation bar hidden while the user interacts
            // with the screen, until they swipe from the edge.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }
}

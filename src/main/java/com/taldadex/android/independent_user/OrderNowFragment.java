/*
 * Collects a guest's name, email, mobile number and package, confirms the number with a one-time
 * password, then registers the order and opens checkout. onViewCreated binds the views, requests
 * the package list for the spinner and prefills the fields from saved preferences. Next (onSubmit)
 * validates the form and asks the server to send an OTP, which swaps the package form for the OTP
 * view. Verify (verifyOTP) sends the code; on success registerOrder posts the details and
 * openCheckoutFragment pushes the checkout screen. mPackages and the spinner share an index rule:
 * spinner position n is mPackages entry n - 1.
 */
package com.taldadex.android.independent_user;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.taldadex.android.R;
import com.google.gson.Gson;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.base.BaseFragment;
import module.bin.OrderNowPackage;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utilityvalidation.Validations;
import module.utilityvalidation.Validator;
import module.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class OrderNowFragment extends BaseFragment{
    @BindView(R.id.txt_otp_helper_text) TextView mOtpHelper;
    @BindView(R.id.guest_order_detail_layout_otp) View mOTPView;
    @BindView(R.id.package_detail_container) View mPackageDetailContainer;
    @BindView(R.id.et_otp) EditText mOTP;
    @BindView(R.id.guest_order_detail_tv_verify_otp) View mVerifyOTPBtn;
    @BindView(R.id.guest_order_detail_spinner_service) Spinner mSpinnerPackages;
    /**
     * Created in onViewCreated; the lifecycle and permission callbacks below check it for null, so
     * a call before creation does nothing.
     */
    private SmsVerifyCatcher mSmsVerifyCatcher;
    /**
     * Filled by fetchOrderNowPackages in the server's order. Its entries line up with the
     * spinner's entries after the placeholder, so it must not change without rebuilding the
     * spinner.
     */
    private List<OrderNowPackage> mPackages = new ArrayList<>();

    @BindView(R.id.til_name) TextInputLayout mTILName;
    @BindView(R.id.til_email) TextInputLayout mTILEmail;
    @BindView(R.id.til_mobile) TextInputLayout mTILMobile;
    @BindView(R.id.et_name) EditText mName;
    @BindView(R.id.et_email) EditText mEmail;
    @BindView(R.id.et_mobile) EditText mMobile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_now, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The package request is asynchronous: the spinner stays empty until the response arrives,
        // and hasValidInput rejects the form until then.
        fetchOrderNowPackages();
        populateUIWithData();

        // Fill in the OTP digits from a matching SMS and verify it
        mSmsVerifyCatcher = new SmsVerifyCatcher(getActivity(), new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                String patternbind = "\\SDEWI";
                Pattern checkForbind = Pattern.compile(patternbind);
                Matcher findbind = checkForbind.matcher(message);
                // A message matching the pattern is taken as the OTP SMS. Every non-digit is then
                // stripped, so "Your code is 4821." becomes "4821"; any other digits in the text
                // are joined into the result.
                if (findbind.find() == true) {
                    String num = message.replaceAll("[^0-9]","");
                    if (num !=null && num.length()>0) {
                        mOTP.setText(num);
                        // performClick runs the bound Verify listener, so verifyOTP executes as if
                        // tapped, including its empty-input check.
                        mVerifyOTPBtn.performClick();
                    }
                }
            }
        });

    }

    /**
     * Only non-empty saved values are written, so a missing preference leaves the field as it was.
     */
    private void populateUIWithData(){
        if (!TextUtils.isEmpty(prefs.getUserName())) {
            mName.setText(prefs.getUserName());
        }
        if (!TextUtils.isEmpty(prefs.getEmail())) {
            mEmail.setText(prefs.getEmail());
        }
        if (!TextUtils.isEmpty(prefs.getMobile())) {
            mMobile.setText(prefs.getMobile());
        }
    }

    @OnClick(R.id.guest_order_detail_btn_next)
    public void onSubmit() {
        if (hasValidInput()){
            String url = ServerHelper.SEND_OTP_RESIDENT_MOBILE;
            // The stored user id, the typed mobile number and the fixed type value mobile form the
            // query passed along with the endpoint.
            String query = "?" + ParamUtils.user_id + "=" + ApplicationPrefs.getInstance(getContext()).getUserId() + "&" + ParamUtils.mobile + "="
                    + mMobile.getText().toString() + "&" + ParamUtils.type + "=" + "mobile";
            OtherService.getInstance(getActivity()).getStringObject(query,
                    url, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject jsonObect = (JSONObject) obj;
                            try {
                                // On success the package form is hidden and the OTP view shown
                                // with an emptied OTP field, so a resent code never mixes with an
                                // old one. The server's first message is toasted whatever the
                                // status.
                                if (jsonObect.getString("status")
                                        .equalsIgnoreCase("success")) {
                                    mOTPView.setVisibility(View.VISIBLE);
                                    mOtpHelper.setVisibility(View.VISIBLE);
                                    mOtpHelper.setText("Please enter the OTP" +
                                            "sent on mobile number " + mMobile.getText().toString());
                                    mOTP.getText().clear();
                                    mPackageDetailContainer.setVisibility(View.GONE);
                                }
                                Toast.makeText(getContext(),
                                        jsonObect.optJSONObject("message").optJSONArray("msg").getString(0),
                                        Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                // A response without a status key ends up here and leaves the
                                // screen unchanged.
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    private boolean hasValidInput() {
        // Errors from a previous attempt are cleared first, so only failures from this pass remain
        // shown.
        clearErrors();

        Validator validator = new Validator();
        // Email and mobile each get a required check followed by a format check, and isValid gives
        // the combined result of the whole chain.
        boolean valid = validator.validate(mName, mTILName, R.string.error_required, Validations.NOT_EMPTY)
                .validate(mEmail, mTILEmail, R.string.error_required, Validations.NOT_EMPTY)
                .validate(mEmail, mTILEmail, R.string.error_valid_mail, Validations.IS_EMAIL)
                .validate(mMobile, mTILMobile, R.string.error_required, Validations.NOT_EMPTY)
                .validate(mMobile, mTILMobile, R.string.error_valid_phone, Validations.CHAR_COUNT(10, 10))
                .isValid();

        // Position 0 is the "--Select--" placeholder and -1 an empty spinner: no package is chosen.
        if (mSpinnerPackages.getSelectedItemPosition() <= 0) {
            // The field checks have already run, so their errors stay visible alongside this
            // toast.
            Toast.makeText(getContext(), "Please select package.", Toast.LENGTH_LONG).show();
            return false;
        }

        return valid;
    }

    private boolean hasValidOTP() {
        clearErrors();

        // Only emptiness is checked locally; the server decides whether the code is correct.
        return new Validator().validate(mOTP, (TextInputLayout) null, R.string.error_required, Validations.NOT_EMPTY)
                .isValid();

    }

    private void clearErrors() {
        mTILEmail.setError(null);
        mTILMobile.setError(null);
        mTILName.setError(null);
        mOTP.setError(null);
    }

    public void fetchOrderNowPackages(){
        OtherService.getInstance(getActivity())
                .getStringObject(Request.Method.GET,
                        "?category=order_now",
                        ServerHelper.GET_PACKAGES,
                        new RequestCallBack() {
                            @Override
                            public void onSuccess(Object obj) {
                                JSONObject jsonObect = (JSONObject) obj;
                                try {
                                    if (jsonObect.getString("status").equalsIgnoreCase("success")) {
                                        // Cleared before refilling, so a repeated fetch replaces
                                        // the list instead of appending duplicates.
                                        mPackages.clear();
                                        JSONArray packagesJsonArray = jsonObect.optJSONArray("data");
                                        // Without a data array the spinner is not rebuilt.
                                        if (packagesJsonArray != null){
                                            Gson gson = new Gson();
                                            for (int i = 0; i < packagesJsonArray.length(); i++){
                                                OrderNowPackage onp = gson.fromJson(
                                                        packagesJsonArray.getJSONObject(i).toString(),
                                                        OrderNowPackage.class
                                                );
                                                mPackages.add(onp);
                                            }
                                            updatePackagesSpinner();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    private void updatePackagesSpinner(){
        List<String> pkgStrings = new ArrayList<>();
        // The placeholder takes position 0 and shifts every package by one. With three packages,
        // choosing position 2 selects mPackages.get(1).
        pkgStrings.add("--Select--");
        for (OrderNowPackage onp : mPackages){
            pkgStrings.add(String.format("%s (%s)", onp.getName(), AppUtility.formatPrice(onp.getPrice())));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, pkgStrings);
        mSpinnerPackages.setAdapter(adapter);
        mSpinnerPackages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @OnClick(R.id.guest_order_detail_tv_verify_otp)
    public void verifyOTP() {
        if (hasValidOTP()){
            String url = ServerHelper.VERIFY_OTP_RESIDENT_MOBILE;
            // Sends the typed OTP with the user id and mobile number. Success goes straight to
            // registerOrder; failure shows the server's first message and leaves the OTP view
            // open.
            String query = "?" + ParamUtils.user_id + "=" + ApplicationPrefs.getInstance(getContext()).getUserId()
                    + "&" + ParamUtils.mobile + "=" + mMobile.getText().toString() + "&" + ParamUtils.otp + "=" + mOTP.getText().toString();
            OtherService.getInstance(getActivity()).getStringObject(query,
                    url, new RequestCallBack() {
                        @Override
                        public void onSuccess(Object obj) {
                            JSONObject jsonObect = (JSONObject) obj;
                            try {
                                if (jsonObect.getString("status")
                                        .equalsIgnoreCase("success")) {
                                    // In this class registerOrder is called only here, after the
                                    // server confirms the code.
                                    registerOrder();
                                }else {
                                    Toast.makeText(getContext(),
                                            jsonObect.optJSONObject("message").optJSONArray("msg").getString(0),
                                            Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    public void registerOrder(){
        // Every value is URL-encoded, so spaces or symbols in the name or email cannot split the
        // query.
        String query = "?" + ParamUtils.name + "=" + Uri.encode(mName.getText().toString())
                + "&" + ParamUtils.mobile + "=" + Uri.encode(mMobile.getText().toString())
                + "&" + ParamUtils.email + "=" + Uri.encode(mEmail.getText().toString())
                + "&" + ParamUtils.package_type + "=" + Uri.encode(mPackages.get(mSpinnerPackages.getSelectedItemPosition() - 1).getUrlKey());
        OtherService.getInstance(getActivity())
                .getStringObject(query,
                        ServerHelper.REGISTER_FOR_ORDER,
                        new RequestCallBack() {
                            @Override
                            public void onSuccess(Object obj) {
                                JSONObject jsonObject = (JSONObject) obj;
                                try {
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        // The returned id and cart_id go to the checkout screen
                                        // together with the chosen package and the contact
                                        // details.
                                        JSONObject responseData = jsonObject.optJSONObject("data");
                                        String userId = responseData.optString("id");
                                        String cartId = responseData.optString("cart_id");
                                        openCheckoutFragment(userId, cartId);
                                    } else {
                                        Toast.makeText(getContext(), jsonObject.optJSONObject("message")
                                                .optJSONArray("msg").getString(0), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    private void openCheckoutFragment(String userId, String cartId) {
        // The checkout fragment is pushed into the activity's container and picks the package at
        // the same offset-by-one index.
        UIUtils.pushFragment(getFragmentManager(),
                R.id.manage_workers_main_container,
                OrderCheckoutFragment.newInstance(userId, cartId, mPackages.get(mSpinnerPackages.getSelectedItemPosition() - 1),
                        mName.getText().toString(), mEmail.getText().toString(), mMobile.getText().toString()),
                true,
                false,
                "order_checkout",
                UIUtils.AnimType.DEFAULT);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells OrderNowActivity the back press was consumed: the OTP step closes
        // and the package form returns with its entered values. Otherwise the activity pops its
        // back stack or finishes.
        if (mOTPView.getVisibility() == View.VISIBLE){
            mOTPView.setVisibility(View.GONE);
            mOtpHelper.setVisibility(View.GONE);
            mPackageDetailContainer.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override public void onStart() {
        super.onStart();
        if (mSmsVerifyCatcher != null) {
            // The SMS catcher is started and stopped with the fragment's visibility, so it listens
            // only while the fragment is on screen.
            mSmsVerifyCatcher.onStart();
        }
    }
    @Override public void onStop() {
        super.onStop();
        if (mSmsVerifyCatcher != null) {
            mSmsVerifyCatcher.onStop();
        }
    }
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mSmsVerifyCatcher != null) {
            // Forwarded so the catcher learns the outcome of any permission request it made.
            mSmsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

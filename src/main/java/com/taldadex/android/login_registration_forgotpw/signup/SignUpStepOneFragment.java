/*
 * Runs the first sign-up step as one screen with four containers, and updateViewVIsibility shows
 * only the one that matches visibleViewIndex. onProceed validates the email or phone and asks the
 * server for an OTP: an existing account is sent to login, otherwise the OTP form appears.
 * verifyOTP checks the code; a new user moves on to the name form, while a returning user is saved
 * and sent home. The yes and no buttons then push SelectSocietyFragment or GuestPasswordFragment
 * with the identifier and the name.
 */
package com.taldadex.android.login_registration_forgotpw.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.taldadex.android.R;
import com.taldadex.android.independent_user.IndependentUserActivity;
import com.taldadex.android.login_registration_forgotpw.LoginActivity;
import com.taldadex.android.main.MainActivity;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import module.bin.UserDetail;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utilityvalidation.Validations;
import module.utilityvalidation.Validator;
import module.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class SignUpStepOneFragment extends Fragment {

	@BindView(R.id.ll_input) View mInputContainer;
	@BindView(R.id.til_mail_number) TextInputLayout mTILMailNumber;
	@BindView(R.id.et_mail_number) EditText mMailNumber;

	@BindView(R.id.ll_verify) View mVerifyContainer;
	@BindView(R.id.tv_otp_message) TextView mOTPMessage;
	@BindView(R.id.til_otp) TextInputLayout mTILOTP;
	@BindView(R.id.et_otp) EditText mOTP;
	@BindView(R.id.btn_verify) Button mVerifyOTP;
	@BindView(R.id.ll_after_verification_container) View mAfterVerificationContainer;

	@BindView(R.id.ll_password) View mPasswordContainer;

	@BindView(R.id.til_name) TextInputLayout mTILName;
	@BindView(R.id.et_name) EditText mName;
	/**
	 * Changes only on server replies; onResume reapplies it so the step in progress reappears when
	 * this fragment returns from a pushed one.
	 */
	int visibleViewIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater
			.inflate(R.layout.fragment_sign_up_step_one, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

	}


	/**
	 * Visible view index 0 == mInputContainer;
	 * Visible view index 1 == mVerifyContainer;
	 * Visible view index 2 == mAfterVerificationContainer;
	 * Visible view index 3 == mPasswordContainer;
	 **/
	@OnClick({R.id.btn_proceed, 2131297232}) public void onProceed() {
		if (hasValidInput()) {
			// The identifier goes as the source query parameter of a GET, and its text also drives
			// the OTP message below.
			String postBody = ("?" + ParamUtils.source + "=" + encodeParam(mMailNumber.getText().toString()));
			OtherService service = OtherService.getInstance(getActivity());
			service.getStringObject(Request.Method.GET, postBody, ServerHelper.GUEST_OTP, new RequestCallBack() {

				@Override
				public void onSuccess(Object result) {
					// Sign-up was left before the reply: no screen to go on from.
					if (getActivity() == null) return;
					JSONObject userDetails = (JSONObject) result;
					try {
						String status = userDetails.getString("status");

						// Both "success" and "enter_otp" count as an OTP sent; any other status
						// leaves the form as it is.
						if (status.equalsIgnoreCase("success") || status.equalsIgnoreCase("enter_otp")) {

							// a non-string "data" means the account already exists
							Object messageObject = userDetails.opt("data");
							if (messageObject!=null && !(messageObject instanceof String)) {
								JSONObject userDataJo = userDetails.getJSONObject("message");
								Toast.makeText(getContext(), userDataJo.getJSONArray("msg").getString(0), Toast.LENGTH_LONG).show();
								// LoginActivity gets the identifier typed here, and the cleared
								// task means back cannot return to sign-up.
								Intent intent = (LoginActivity.createIntent(getContext(), mMailNumber.getText().toString()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								getActivity().finish();
							} else {
								if (TextUtils.isDigitsOnly(mMailNumber.getText().toString())) {
									mOTPMessage.setText(getString(R.string.otp_phone_template, mMailNumber.getText().toString()));
								} else {
									mOTPMessage.setText(getString(R.string.otp_mail_template, mMailNumber.getText().toString()));
								}
								visibleViewIndex = 1;
								updateViewVIsibility();

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Exactly one container is VISIBLE for index 0 to 3, and any other index hides all four.
	 */
	private void updateViewVIsibility() {
		mInputContainer.setVisibility(visibleViewIndex == 0 ? View.VISIBLE : View.GONE);
		mVerifyContainer.setVisibility(visibleViewIndex == 1 ? View.VISIBLE : View.GONE);
		mAfterVerificationContainer.setVisibility(visibleViewIndex == 2 ? View.VISIBLE : View.GONE);
		mPasswordContainer.setVisibility(visibleViewIndex == 3 ? View.VISIBLE : View.GONE);
	}

	@OnClick(R.id.btn_verify) public void verifyOTP() {
		if (hasValidOTP()) {
			String postBody = ("?" + ParamUtils.otp + "=" + encodeParam(mOTP.getText().toString()));
			OtherService service = OtherService.getInstance(getActivity());
			service.getStringObject(postBody, ServerHelper.GUEST_VERIFY_OTP, new RequestCallBack() {

				@Override
				public void onSuccess(Object result) {
					// Sign-up was left before the reply: no screen to go on from.
					if (getActivity() == null) return;
					JSONObject userDetails = (JSONObject) result;
					try {
						String status = userDetails.getString("status");
						if (status.equalsIgnoreCase("success")) {
							JSONObject userDataJo = userDetails.optJSONObject("data");
							if (userDataJo != null) {
								String user_type = userDataJo.optString("user_type");
								// optString returns an empty string rather than null for a missing
								// key, so only an explicit "new" shows the name form; anything
								// else is treated as a returning user.
								if (user_type != null && user_type.equalsIgnoreCase("new")) {
									visibleViewIndex = 2;
									updateViewVIsibility();
								} else {
									final JSONObject user_dataJo = userDataJo.optJSONObject("user_data");
									Gson gson = new Gson();
									UserDetail data = gson.fromJson(user_dataJo.toString(), UserDetail.class);
									ApplicationPrefs applicationPrefs = ApplicationPrefs.getInstance(getActivity().getApplicationContext());
									applicationPrefs.saveUserDetails(data);
									// A "flat" account opens MainActivity and any other opens
									// IndependentUserActivity; finishing the host takes sign-up
									// off the back stack.
									Intent intent = applicationPrefs.getAccountType().equalsIgnoreCase("flat") ?
										new Intent(getActivity(), MainActivity.class) :
										new Intent(getActivity(), IndependentUserActivity.class);
									startActivity(intent);
									getActivity().finish();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	private boolean hasValidInput() {
		Validator lBuilder = new Validator();
		// Clearing all three layouts first means an error from another step never stays on screen.
		clearErrors();
		// Applies two rules: the field must be non-empty, then it must match a case-insensitive
		// pattern with an email alternative and a ten-digit alternative; isValid gives the
		// combined result.
		return lBuilder
			.validate(mMailNumber, mTILMailNumber, R.string.error_email_required, Validations.NOT_EMPTY)
			.validate(mMailNumber, mTILMailNumber, R.string.error_email_phone_valid, Validations.IS_REGEX(Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}|\\d{10}$", Pattern.CASE_INSENSITIVE)))
			.isValid();
	}


	private boolean hasValidOTP() {
		Validator lBuilder = new Validator();
		clearErrors();
		// Checks only that the code is non-empty; whether the code is right is left to the server
		// reply.
		return lBuilder
			.validate(mOTP, mTILOTP, R.string.error_otp_empty, Validations.NOT_EMPTY)
			.isValid();
	}

	private static String encodeParam(String value) {
		try {
			// UTF-8 is always supported by the Java platform, so the catch only turns the checked
			// exception into an unchecked one.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void clearErrors() {
		mTILMailNumber.setError(null);
		mTILOTP.setError(null);
		mTILName.setError(null);
	}

	@OnClick({R.id.btn_yes, R.id.btn_no}) public void onUserAction(View view) {
		// Both choices first require a name. Yes pushes SelectSocietyFragment(source, name) and no
		// pushes GuestPasswordFragment(name, source), so the argument order differs between the
		// two.
		switch (view.getId()) {
		case R.id.btn_yes://society listing
			if (checkValidName())
				UIUtils.pushFragment(getFragmentManager(), R.id.fl_container, SelectSocietyFragment.newInstance(mMailNumber.getText().toString(), mName.getText().toString()), true, false, "select_society", UIUtils.AnimType.DEFAULT);
			break;
		case R.id.btn_no: //guest password
			if (checkValidName())
				UIUtils.pushFragment(getFragmentManager(), R.id.fl_container, GuestPasswordFragment.newInstance(mName.getText().toString(), mMailNumber.getText().toString()), true, false, "guest_password", UIUtils.AnimType.DEFAULT);
			break;
		}

	}


	public boolean checkValidName() {
		Validator lBuilder = new Validator();
		clearErrors();
		return lBuilder
			.validate(mName, mTILName, R.string.error_name_empty, Validations.NOT_EMPTY)
			.isValid();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the current step on resume, so a view rebuilt after popping back shows that
		// step rather than the layout's own visibility.
		updateViewVIsibility();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Adds no handling beyond the base class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

}

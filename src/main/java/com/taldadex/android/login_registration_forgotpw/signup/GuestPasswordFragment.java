/*
 * Collects a password and its confirmation for a guest sign-up and hands them to the host
 * activity, together with the name and source given at creation. newInstance stores name and
 * source in the argument bundle, and onViewCreated binds the views. The save button runs
 * savePassword, which validates both fields and only then calls IRegisterGuest.registerUser. The
 * bound views exist only after onViewCreated, so validation can run only once the view is bound.
 */
package com.taldadex.android.login_registration_forgotpw.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldadex.android.R;

import module.utilityvalidation.Validations;
import module.utilityvalidation.Validator;

public class GuestPasswordFragment extends Fragment {

	@BindView(R.id.til_password) TextInputLayout mTILPassword;
	@BindView(R.id.et_password) EditText mPassword;

	@BindView(R.id.til_confirm_password) TextInputLayout mTILConfirmPassword;
	@BindView(R.id.et_confirm_password) EditText mConfirmPassword;

	private static final String EXTRA_NAME = "name";

	private static final String EXTRA_SOURCE = "source";

	/**
	 * Name and source are kept in the arguments so they survive the fragment being recreated;
	 * savePassword reads them back under the same keys.
	 */
	public static GuestPasswordFragment newInstance(String name, String source) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_NAME, name);
		bundle.putString(EXTRA_SOURCE, source);
		GuestPasswordFragment f = new GuestPasswordFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guest_password, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
	}

	@OnClick(R.id.btn_save_password) public void savePassword() {
		if (hasValidPassword()) {
			// If the host is not an IRegisterGuest, the tap does nothing even after validation
			// passes.
			if (getActivity() instanceof IRegisterGuest) {
				String name = getArguments().getString(EXTRA_NAME);
				String source = getArguments().getString(EXTRA_SOURCE);
				String password = mPassword.getText().toString();
				((IRegisterGuest) getActivity()).registerUser(source, name, password);
			}
		}
	}

	private boolean hasValidPassword() {
		Validator lBuilder = new Validator();
		// Clears any error left from an earlier tap before the rules run again.
		mTILPassword.setError(null);
		mTILConfirmPassword.setError(null);
		// The password must be non-empty and within the length bounds 6 and 15, and the
		// confirmation must be non-empty and equal the password text; isValid gives the combined
		// result.
		return lBuilder
			.validate(mPassword, mTILPassword, R.string.error_required, Validations.NOT_EMPTY)
			.validate(mPassword, mTILPassword, R.string.error_password_length, Validations.CHAR_COUNT(6, 15))

			.validate(mConfirmPassword, mTILConfirmPassword, R.string.error_required, Validations.NOT_EMPTY)
			.validate(mConfirmPassword, mTILConfirmPassword, R.string.password_not_match, Validations.IS_EQUAL(mPassword))

			.isValid();
	}

}

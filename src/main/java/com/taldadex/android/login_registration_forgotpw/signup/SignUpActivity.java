/*
 * Hosts the sign-up fragments in fl_container and carries out the final guest registration for
 * them. onCreate shows SignUpStepOneFragment, and later steps are pushed over it. Both the toolbar
 * back button and system back pop one fragment and leave the activity once nothing is left to pop.
 * GuestPasswordFragment calls registerUser, which sends the fields to the server, saves the
 * returned user and opens the home screen that matches the saved account type.
 */
package com.taldadex.android.login_registration_forgotpw.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldadex.android.R;
import com.taldadex.android.independent_user.IndependentUserActivity;
import com.taldadex.android.main.MainActivity;
import com.google.gson.Gson;

import module.bin.UserDetail;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import module.blu.ServerHelper;

public class SignUpActivity extends AppCompatActivity implements IRegisterGuest {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		ButterKnife.bind(this);
		UIUtils.pushFragment(getSupportFragmentManager(), R.id.fl_container, new SignUpStepOneFragment(), false, false, "Reg_Step_1", UIUtils.AnimType.DEFAULT);
	}

	@OnClick(R.id.ib_back) public void onBack() {
		// When popFragment reports false, back closes the activity instead.
		if (!UIUtils.popFragment(getSupportFragmentManager())) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Routes system back through the same path as the toolbar button, so both behave alike.
		onBack();
	}

	@Override
	public void registerUser(String mailNumber, String name, String password) {
		// Builds a query string with each value URL-encoded; for example, a name of "A B" is sent
		// as "A+B".
		String postBody = ("?" + ParamUtils.name + "=" + encodeParam(name) + "&" + ParamUtils.source + "=" + encodeParam(mailNumber) + "&" + ParamUtils.password + "=" + encodeParam(password));
		OtherService service = OtherService.getInstance(SignUpActivity.this);
		service.getStringObjectMultiPart(postBody, ServerHelper.REGISTER_GUEST, new RequestCallBack() {

			@Override
			public void onSuccess(Object result) {
				JSONObject userDetails = (JSONObject) result;

				try {
					String status = userDetails.getString("status");
					if (status.equalsIgnoreCase("success")) {
						JSONObject userDataJo = userDetails.optJSONObject("data");
						if (userDataJo != null) {
							final JSONObject user_dataJo = userDataJo.optJSONObject("user_data");
							Gson gson = new Gson();
							UserDetail data = gson.fromJson(user_dataJo.toString(), UserDetail.class);
							ApplicationPrefs applicationPrefs = ApplicationPrefs.getInstance(getApplicationContext());
							applicationPrefs.saveUserDetails(data);
							Intent intent;
							// Account type "flat" goes to MainActivity and any other type to
							// IndependentUserActivity; the flags clear the task so back cannot
							// return to sign-up.
							if (applicationPrefs.getAccountType().equalsIgnoreCase("flat")) {
								intent = new Intent(SignUpActivity.this, MainActivity.class);
							} else {
								intent = new Intent(SignUpActivity.this, IndependentUserActivity.class);
							}
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							finish();

						} else {
							// On success with no "data", the first entry of message.msg is shown;
							// any status other than success shows nothing.
							JSONObject message = userDetails.optJSONObject("message");
							Toast.makeText(getApplicationContext(), message.optJSONArray("msg").getString(0), Toast.LENGTH_LONG).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static String encodeParam(String value) {
		// A null value is sent as the text "null", because String.valueOf of a null String
		// reference gives that text.
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Host callback that registers a guest from identifier, name and password.
 */
package com.taldadex.android.login_registration_forgotpw.signup;

public interface IRegisterGuest {
	void registerUser(String mailNumber, String name, String password);
}

/*
 * Connects GuestPasswordFragment to its inflated layout. The constructor looks up the four input
 * views by id and stores them in the fragment's fields, and it wires the save button to
 * savePassword; unbind reverses both. unbind may run only once per binding, because a second call
 * finds target already null and throws.
 */
package com.taldadex.android.login_registration_forgotpw.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldadex.android.R;

public class GuestPasswordFragment_ViewBinding implements Unbinder {
  private GuestPasswordFragment target;

  private View viewSavePassword;

  @UiThread
  public GuestPasswordFragment_ViewBinding(final GuestPasswordFragment target, View source) {
    this.target = target;

    View view;
    target.mTILPassword = Utils.findRequiredViewAsType(source, R.id.til_password, "field 'mTILPassword'", TextInputLayout.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPassword'", EditText.class);
    target.mTILConfirmPassword = Utils.findRequiredViewAsType(source, R.id.til_confirm_password, "field 'mTILConfirmPassword'", TextInputLayout.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'mConfirmPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save_password, "method 'savePassword'");
    viewSavePassword = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks, so a double tap does not start
    // two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.savePassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuestPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTILPassword = null;
    target.mPassword = null;
    target.mTILConfirmPassword = null;
    target.mConfirmPassword = null;

    // Detaching the listener stops a later click from reaching a fragment whose view fields are
    // now null.
    viewSavePassword.setOnClickListener(null);
    viewSavePassword = null;
  }
}

/*
 * Binds SignUpStepOneFragment's fields and click handlers to its inflated layout. The constructor
 * finds each required view in source and stores it in the fragment, then attaches click listeners
 * that call the fragment's methods. unbind undoes all of these assignments. The constructor must
 * run once the layout exists, and unbind may run only once after it.
 */
package com.taldadex.android.login_registration_forgotpw.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldadex.android.R;

public class SignUpStepOneFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a second unbind call detects that null.
   */
  private SignUpStepOneFragment target;

  private View view2131296412;

  private View view2131296407;

  private View view2131297232;

  private View view2131296404;

  private View view2131296413;

  @UiThread
  public SignUpStepOneFragment_ViewBinding(final SignUpStepOneFragment target, View source) {
    this.target = target;

    View view;
    target.mTILMailNumber = Utils.findRequiredViewAsType(source, R.id.til_mail_number, "field 'mTILMailNumber'", TextInputLayout.class);
    target.mMailNumber = Utils.findRequiredViewAsType(source, R.id.et_mail_number, "field 'mMailNumber'", EditText.class);
    target.mTILOTP = Utils.findRequiredViewAsType(source, R.id.til_otp, "field 'mTILOTP'", TextInputLayout.class);
    target.mOTP = Utils.findRequiredViewAsType(source, R.id.et_otp, "field 'mOTP'", EditText.class);
    target.mTILName = Utils.findRequiredViewAsType(source, R.id.til_name, "field 'mTILName'", TextInputLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mName'", EditText.class);
    target.mOTPMessage = Utils.findRequiredViewAsType(source, R.id.tv_otp_message, "field 'mOTPMessage'", TextView.class);
    target.mInputContainer = Utils.findRequiredView(source, R.id.ll_input, "field 'mInputContainer'");
    target.mVerifyContainer = Utils.findRequiredView(source, R.id.ll_verify, "field 'mVerifyContainer'");
    target.mAfterVerificationContainer = Utils.findRequiredView(source, R.id.ll_after_verification_container, "field 'mAfterVerificationContainer'");
    target.mPasswordContainer = Utils.findRequiredView(source, R.id.ll_password, "field 'mPasswordContainer'");
    // One lookup serves both the mVerifyOTP field and the verifyOTP handler, and castView then
    // checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.btn_verify, "field 'mVerifyOTP' and method 'verifyOTP'");
    target.mVerifyOTP = Utils.castView(view, R.id.btn_verify, "field 'mVerifyOTP'", Button.class);
    view2131296412 = view;
    // The debouncing listener ignores a repeat tap that arrives before the previous click has been
    // handled, so a quick double tap calls verifyOTP once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verifyOTP();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_proceed, "method 'onProceed'");
    view2131296407 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceed();
      }
    });
    // The resend text and the proceed button both call onProceed.
    view = Utils.findRequiredView(source, R.id.tv_resend_otp, "method 'onProceed'");
    view2131297232 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceed();
      }
    });
    // btn_no and btn_yes share onUserAction and pass the clicked view, which is how that method
    // can tell the two apart.
    view = Utils.findRequiredView(source, R.id.btn_no, "method 'onUserAction'");
    view2131296404 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_yes, "method 'onUserAction'");
    view2131296413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserAction(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpStepOneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTILMailNumber = null;
    target.mMailNumber = null;
    target.mTILOTP = null;
    target.mOTP = null;
    target.mTILName = null;
    target.mName = null;
    target.mOTPMessage = null;
    target.mInputContainer = null;
    target.mVerifyContainer = null;
    target.mAfterVerificationContainer = null;
    target.mPasswordContainer = null;
    target.mVerifyOTP = null;

    // The listeners are removed as well because each one captures the final target, so the views
    // would otherwise keep the fragment reachable.
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
    view2131296407.setOnClickListener(null);
    view2131296407 = null;
    view2131297232.setOnClickListener(null);
    view2131297232 = null;
    view2131296404.setOnClickListener(null);
    view2131296404 = null;
    view2131296413.setOnClickListener(null);
    view2131296413 = null;
  }
}

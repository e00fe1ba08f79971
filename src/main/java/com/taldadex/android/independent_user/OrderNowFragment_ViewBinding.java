/*
 * Binds an OrderNowFragment to its layout root. The constructor fills the fragment's text layouts,
 * input fields, spinner, OTP views and package container from required view lookups, and wires
 * Verify to verifyOTP() and Next to onSubmit(). The fragment's performClick on the Verify view
 * goes through the listener set here, so an auto-filled OTP follows the same path as a tap.
 * unbind() clears every field and both listeners, and throws if the bindings were already cleared.
 */
package com.taldadex.android.independent_user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldadex.android.R;

public class OrderNowFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind(); unbind() uses it to detect a second call.
   */
  private OrderNowFragment target;

  private View view2131296601;

  private View view2131296594;

  @UiThread
  public OrderNowFragment_ViewBinding(final OrderNowFragment target, View source) {
    this.target = target;

    View view;
    target.mTILName = Utils.findRequiredViewAsType(source, R.id.til_name, "field 'mTILName'", TextInputLayout.class);
    target.mTILEmail = Utils.findRequiredViewAsType(source, R.id.til_email, "field 'mTILEmail'", TextInputLayout.class);
    target.mTILMobile = Utils.findRequiredViewAsType(source, R.id.til_mobile, "field 'mTILMobile'", TextInputLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mName'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEmail'", EditText.class);
    target.mMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'mMobile'", EditText.class);
    target.mOTP = Utils.findRequiredViewAsType(source, R.id.et_otp, "field 'mOTP'", EditText.class);
    // Must be a Spinner in the layout; a widget of another type with this id fails the lookup at
    // bind time.
    target.mSpinnerPackages = Utils.findRequiredViewAsType(source, R.id.guest_order_detail_spinner_service, "field 'mSpinnerPackages'", Spinner.class);
    target.mOTPView = Utils.findRequiredView(source, R.id.guest_order_detail_layout_otp, "field 'mOTPView'");
    target.mOtpHelper = Utils.findRequiredViewAsType(source, R.id.txt_otp_helper_text, "field 'mOtpHelper'", TextView.class);
    target.mPackageDetailContainer = Utils.findRequiredView(source, R.id.package_detail_container, "field 'mPackageDetailContainer'");
    // The Verify view is kept both as mVerifyOTPBtn and in the stored field below. The fragment
    // can trigger it in code, and unbind() can detach its listener.
    view = Utils.findRequiredView(source, R.id.guest_order_detail_tv_verify_otp, "field 'mVerifyOTPBtn' and method 'verifyOTP'");
    target.mVerifyOTPBtn = view;
    view2131296601 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.verifyOTP();
      }
    });
    // Next has no fragment field, so this stored reference is the only one unbind() has to clear
    // its listener.
    view = Utils.findRequiredView(source, R.id.guest_order_detail_btn_next, "method 'onSubmit'");
    view2131296594 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderNowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTILName = null;
    target.mTILEmail = null;
    target.mTILMobile = null;
    target.mName = null;
    target.mEmail = null;
    target.mMobile = null;
    target.mOTP = null;
    target.mSpinnerPackages = null;
    target.mOTPView = null;
    target.mOtpHelper = null;
    target.mPackageDetailContainer = null;
    // Views are nulled so the fragment keeps no references to a destroyed layout; any later use of
    // these fields throws a NullPointerException.
    target.mVerifyOTPBtn = null;

    view2131296601.setOnClickListener(null);
    view2131296601 = null;
    view2131296594.setOnClickListener(null);
    view2131296594 = null;
  }
}

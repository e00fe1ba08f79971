/*
 * Connects an OrderCheckoutFragment to its inflated layout. The constructor looks up each required
 * view under the given root, stores it in the fragment's fields, and wires the checkout and
 * apply-coupon buttons to the fragment's checkout() and applyCoupon(). unbind() undoes that work
 * and may be called only once; after it, the fragment's view fields are null.
 */
package com.taldadex.android.independent_user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldadex.android.R;

public class OrderCheckoutFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); a null value here is how unbind() detects a
   * repeated call.
   */
  private OrderCheckoutFragment target;

  /**
   * Keeps the checkout button so unbind() can detach its listener later.
   */
  private View view2131296398;

  private View view2131296395;

  @UiThread
  public OrderCheckoutFragment_ViewBinding(final OrderCheckoutFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field if the id is absent under source or
    // the view has another type, so a layout mismatch shows up at bind time.
    target.mPackageName = Utils.findRequiredViewAsType(source, R.id.tv_package, "field 'mPackageName'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mPrice'", TextView.class);
    target.mDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'mDiscountPrice'", TextView.class);
    target.mTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_total_price, "field 'mTotalPrice'", TextView.class);
    target.mCouponApplied = Utils.findRequiredViewAsType(source, R.id.tv_coupon_applied, "field 'mCouponApplied'", TextView.class);
    target.mPromoCodeView = Utils.findRequiredView(source, R.id.promo_code_view, "field 'mPromoCodeView'");
    target.mDiscountView = Utils.findRequiredView(source, R.id.discount_price_view, "field 'mDiscountView'");
    target.mCouponCode = Utils.findRequiredViewAsType(source, R.id.et_coupon_code, "field 'mCouponCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_checkout, "method 'checkout'");
    view2131296398 = view;
    // The debouncing listener drops clicks that arrive before the current one is released on the
    // next main-thread pass, so a fast double tap reaches checkout() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkout();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_apply_coupon, "method 'applyCoupon'");
    view2131296395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.applyCoupon();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderCheckoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPackageName = null;
    target.mPrice = null;
    target.mDiscountPrice = null;
    target.mTotalPrice = null;
    target.mCouponApplied = null;
    target.mPromoCodeView = null;
    target.mDiscountView = null;
    target.mCouponCode = null;

    // Removing the listeners drops their captured references to the fragment.
    view2131296398.setOnClickListener(null);
    view2131296398 = null;
    view2131296395.setOnClickListener(null);
    view2131296395 = null;
  }
}

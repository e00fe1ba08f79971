/*
 * Connects SelectSocietyFragment to its layout. The constructor finds the spinner and stores it in
 * the fragment's field, and it routes clicks on the not-listed button to onClick; unbind clears
 * the field and the listener. A second unbind throws, since the first one nulls target.
 */
package com.taldadex.android.login_registration_forgotpw.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldadex.android.R;

public class SelectSocietyFragment_ViewBinding implements Unbinder {
  private SelectSocietyFragment target;

  private View viewSocietyNotListed;

  @UiThread
  public SelectSocietyFragment_ViewBinding(final SelectSocietyFragment target, View source) {
    this.target = target;

    View view;
    target.societySpinner = Utils.findRequiredViewAsType(source, R.id.spinner_society, "field 'societySpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btn_society_not_listed, "method 'onClick'");
    viewSocietyNotListed = view;
    // Debouncing drops rapid repeat clicks, so a double tap does not push the guest fragment
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectSocietyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.societySpinner = null;

    viewSocietyNotListed.setOnClickListener(null);
    viewSocietyNotListed = null;
  }
}

/*
 * Fills WorkerManagementActivity's four action-bar view fields from a root view, by default the
 * activity's decor view, and sends back and search clicks to its onClick. unbind nulls those
 * fields, removes both click listeners and throws if it is called a second time.
 */
package com.taldadex.android.independent_user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldadex.android.R;

public class WorkerManagementActivity_ViewBinding implements Unbinder {
  private WorkerManagementActivity target;

  /**
   * Stored so that unbind can clear the back icon's click listener.
   */
  private View view2131296287;

  /**
   * Stored so that unbind can clear the search icon's click listener.
   */
  private View view2131296291;

  @UiThread
  public WorkerManagementActivity_ViewBinding(WorkerManagementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WorkerManagementActivity_ViewBinding(final WorkerManagementActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id or the view is not an ImageView; the text names the field
    // for the error message.
    target.mIVMenu = Utils.findRequiredViewAsType(source, R.id.actionbar_menu, "field 'mIVMenu'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.actionbar_back, "field 'mIVBack' and method 'onClick'");
    target.mIVBack = Utils.castView(view, R.id.actionbar_back, "field 'mIVBack'", ImageView.class);
    view2131296287 = view;
    // The debouncing listener ignores rapid repeat taps before calling the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.actionbar_search, "field 'mIVSearch' and method 'onClick'");
    target.mIVSearch = Utils.castView(view, R.id.actionbar_search, "field 'mIVSearch'", ImageView.class);
    view2131296291 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.actionbar_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkerManagementActivity target = this.target;
    // Once target has been nulled, any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVMenu = null;
    target.mIVBack = null;
    target.mIVSearch = null;
    target.mTitle = null;

    // Detaching the listeners drops their references to the activity.
    view2131296287.setOnClickListener(null);
    view2131296287 = null;
    view2131296291.setOnClickListener(null);
    view2131296291 = null;
  }
}

/*
 * Binds an OrderNowActivity's action-bar views and click handling. The constructor looks up the
 * menu, back, search and title views and stores them in the activity's fields. Clicks on back and
 * search go to the activity's onClick(View), which switches on the view id. unbind() detaches both
 * listeners, clears the fields and throws if called a second time.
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

public class OrderNowActivity_ViewBinding implements Unbinder {
  private OrderNowActivity target;

  private View view2131296287;

  private View view2131296291;

  @UiThread
  public OrderNowActivity_ViewBinding(OrderNowActivity target) {
    // Uses the window's decor view as the lookup root, so the whole activity content is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderNowActivity_ViewBinding(final OrderNowActivity target, View source) {
    this.target = target;

    View view;
    target.mIVMenu = Utils.findRequiredViewAsType(source, R.id.actionbar_menu, "field 'mIVMenu'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.actionbar_back, "field 'mIVBack' and method 'onClick'");
    // The same view both fills mIVBack and receives the listener, so the field and the handler
    // always refer to one widget.
    target.mIVBack = Utils.castView(view, R.id.actionbar_back, "field 'mIVBack'", ImageView.class);
    view2131296287 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view through so onClick can tell back from search by its id.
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
    OrderNowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIVMenu = null;
    target.mIVBack = null;
    target.mIVSearch = null;
    target.mTitle = null;

    view2131296287.setOnClickListener(null);
    view2131296287 = null;
    view2131296291.setOnClickListener(null);
    view2131296291 = null;
  }
}

/*
 * Connects IndependentHomeFragment's three home image buttons to its onClick for ButterKnife, and
 * disconnects them on unbind. The constructor looks up each view in the inflated source and keeps
 * it in a field. It then attaches a DebouncingOnClickListener that forwards the clicked view, so
 * onClick can switch on its id.
 */
package com.taldadex.android.independent_user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldadex.android.R;

public class IndependentHomeFragment_ViewBinding implements Unbinder {
    private IndependentHomeFragment target;

    private View view2131296619;
    private View view2131296616;
    private View view2131296618;

    @UiThread
    public IndependentHomeFragment_ViewBinding(final IndependentHomeFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException when the layout lacks the id, naming the
        // bound method in its message.
        view = Utils.findRequiredView(source, R.id.home_iv_workers, "method 'onClick'");
        view2131296619 = view;
        // The debouncing listener drops rapid repeat taps before they reach target.onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_iv_order_now, "method 'onClick'");
        view2131296616 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.home_iv_verification_orders, "method 'onClick'");
        view2131296618 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws. Clearing target first, then each listener, lets the views stop
        // referencing the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view2131296619.setOnClickListener(null);
        view2131296619 = null;
        view2131296616.setOnClickListener(null);
        view2131296616 = null;
        view2131296618.setOnClickListener(null);
        view2131296618 = null;
    }
}

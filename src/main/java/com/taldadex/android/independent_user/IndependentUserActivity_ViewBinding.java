/*
 * Wires IndependentUserActivity's layout to the activity for ButterKnife. The constructor fills
 * the pager, tab layout and drawer fields and the three action bar image fields. It also attaches
 * a DebouncingOnClickListener that forwards to target.onClick on the menu and search icons and the
 * five drawer items. unbind reverses this by clearing the activity's fields and removing each
 * listener. The view fields keep the clickable views only so unbind can reach them.
 */
package com.taldadex.android.independent_user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldadex.android.R;

public class IndependentUserActivity_ViewBinding implements Unbinder {
    private IndependentUserActivity target;

    private View view2131296290;
    private View view2131296291;
    private View view2131297099;
    private View view2131297104;
    private View view2131297108;
    private View view2131297106;
    private View view2131297107;

    @UiThread
    public IndependentUserActivity_ViewBinding(IndependentUserActivity target) {
        // With only the activity given, the window's decor view becomes the search root, so every
        // id in the activity's content can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IndependentUserActivity_ViewBinding(final IndependentUserActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException if the id is absent or the view has
        // the wrong class. The string names the field for that message.
        target.mainViewPager = Utils.findRequiredViewAsType(source, R.id.main_viewpager, "field 'mainViewPager'", ViewPager.class);
        target.mainTabLayout = Utils.findRequiredViewAsType(source, R.id.main_tablayout, "field 'mainTabLayout'", TabLayout.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        // Views that are both a field and a click target are looked up once, cast for the field,
        // and then given the listener.
        view = Utils.findRequiredView(source, R.id.actionbar_menu, "field 'ivMenu' and method 'onClick'");
        target.ivMenu = Utils.castView(view, R.id.actionbar_menu, "field 'ivMenu'", ImageView.class);
        view2131296290 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.actionbar_search, "field 'ivSearch' and method 'onClick'");
        target.ivSearch = Utils.castView(view, R.id.actionbar_search, "field 'ivSearch'", ImageView.class);
        view2131296291 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ivLogo is bound as a field only and gets no click listener.
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.actionbar_logo, "field 'ivLogo'", ImageView.class);
        // From here on, drawer items are looked up only for clicks; the activity keeps no field
        // for them.
        view = Utils.findRequiredView(source, R.id.slider_logout, "method 'onClick'");
        view2131297099 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.slider_my_profile, "method 'onClick'");
        view2131297104 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.slider_workers, "method 'onClick'");
        view2131297108 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.slider_order_now, "method 'onClick'");
        view2131297106 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.slider_verification_orders, "method 'onClick'");
        view2131297107 = view;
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
        // The target is copied to a local before this.target is cleared, so its fields can still
        // be nulled; a second unbind finds null and throws.
        IndependentUserActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields lets the activity drop its view references once the bindings are
        // cleared.
        target.mainViewPager = null;
        target.mainTabLayout = null;
        target.drawerLayout = null;
        target.ivMenu = null;
        target.ivSearch = null;
        target.ivLogo = null;

        // Removing each listener breaks the link from the views back to the activity before the
        // view fields are cleared.
        view2131296290.setOnClickListener(null);
        view2131296290 = null;
        view2131296291.setOnClickListener(null);
        view2131296291 = null;
        view2131297099.setOnClickListener(null);
        view2131297099 = null;
        view2131297104.setOnClickListener(null);
        view2131297104 = null;
        view2131297108.setOnClickListener(null);
        view2131297108 = null;
        view2131297106.setOnClickListener(null);
        view2131297106 = null;
        view2131297107.setOnClickListener(null);
        view2131297107 = null;
    }
}

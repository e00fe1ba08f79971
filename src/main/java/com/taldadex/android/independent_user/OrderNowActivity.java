/*
 * Hosts the order-now flow in one fragment container under a custom action bar. onCreate binds the
 * action bar views, shows only the back icon and places an OrderNowFragment in the container on
 * first creation. The back icon and the system back key both go through onBackPressed. It first
 * lets that fragment close its OTP step, then pops any back stack entry, and only then finishes.
 */
package com.taldadex.android.independent_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldadex.android.R;
import com.taldadex.android.search.SearchActivity;

public class OrderNowActivity extends AppCompatActivity {
    @BindView(R.id.actionbar_title) TextView mTitle;
    @BindView(R.id.actionbar_menu) ImageView mIVMenu;
    @BindView(R.id.actionbar_back) ImageView mIVBack;
    @BindView(R.id.actionbar_search) ImageView mIVSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_management);
        ButterKnife.bind(this);
        mIVBack.setVisibility(View.VISIBLE);
        mIVMenu.setVisibility(View.GONE);
        mIVSearch.setVisibility(View.GONE);
        // Only on a first create: after recreation the restored fragment stays in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.manage_workers_main_container, new OrderNowFragment(), "OrderNowFragment")
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here so the title is reapplied each time the activity comes back to the foreground.
        mTitle.setText("Order Now");
    }

    @OnClick({R.id.actionbar_back, R.id.actionbar_search})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.actionbar_back:
                onBackPressed();
                break;
            case R.id.actionbar_search:
                startActivity(new Intent(OrderNowActivity.this, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.manage_workers_main_container);
        // Only an OrderNowFragment in the container is asked first; once the checkout fragment has
        // replaced it, this check fails and the back stack is popped instead.
        if (f instanceof OrderNowFragment && ((OrderNowFragment) f).onBackPressed()) {
            // handled by the fragment
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}

/*
 * Shows a page of three image buttons that open WorkerManagementActivity, OrderNowActivity and
 * VerificationOrdersActivity. ButterKnife.bind in onCreateView routes their clicks to onClick
 * through the binding class. The first time the view is built, onViewCreated sets the shared
 * action bar title in the hosting activity and marks viewWasVisible. After that,
 * setUserVisibleHint restores the title on later page switches.
 */
package com.taldadex.android.independent_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taldadex.android.R;

import module.base.BaseFragment;
import module.blu.ParamUtils;
import module.data.Session;

public class IndependentHomeFragment extends BaseFragment implements View.OnClickListener{

    private Intent intent;
    private Session session = Session.getInstance();
    private ViewPager parentViewPager;
    /**
     * Stays false until onViewCreated first sets the title; setUserVisibleHint acts only once it
     * is true.
     */
    private boolean viewWasVisible = false;
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_independent_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this while the fragment is detached, so getActivity() is checked for
        // null before the title view is looked up.
        if (isVisibleToUser && getActivity() != null && viewWasVisible) {
            TextView title = (TextView) getActivity().findViewById(R.id.actionbar_title);
            title.setText(R.string.tab_title_home);
            viewWasVisible = true;
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentViewPager = (ViewPager) getActivity().findViewById(R.id.main_viewpager);
        if (getActivity() != null && !viewWasVisible) {
            TextView title = (TextView) getActivity().findViewById(R.id.actionbar_title);
            title.setText(R.string.tab_title_home);
            viewWasVisible = true;
        }
    }

    /**
     * Builds a query string. With a parent id of 42 it yields "?" + ParamUtils.parent + "=42&" +
     * ParamUtils.status + "=Y".
     */
    private String getParams() {
        StringBuilder builder = new StringBuilder();
        builder.append("?").append(ParamUtils.parent).append("=").append(prefs.getParentId());
        builder.append("&").append(ParamUtils.status).append("=").append("Y");
        return builder.toString();
    }

    @OnClick({R.id.home_iv_workers, R.id.home_iv_order_now, R.id.home_iv_verification_orders})

    @Override
    public void onClick(View v) {
        // Each case starts its screen without finishing this fragment's activity, so pressing back
        // returns here.
        switch (v.getId()) {
            case R.id.home_iv_workers:
                startActivity(new Intent(getContext(), WorkerManagementActivity.class));
                break;
            case R.id.home_iv_order_now:
                startActivity(new Intent(getContext(), OrderNowActivity.class));
                break;
            case R.id.home_iv_verification_orders:
                startActivity(new Intent(getContext(), VerificationOrdersActivity.class));
                break;
            default:
                break;
        }
    }
}

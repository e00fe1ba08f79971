/*
 * Hosts the worker management page by inflating a container and placing a ManageWorkersFragment in
 * it through the activity's fragment manager. It sets the action bar title when it becomes
 * visible. On pause, if the main pager has moved off this page, it pops the
 * "AddWorkerMainFragment" back-stack entry when that fragment fills the container.
 */
package com.taldadex.android.manage_workers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldadex.android.R;
import com.taldadex.android.add_worker.AddWorkerMainFragment;

import module.base.BaseFragment;
import module.data.ApplicationPrefs;

public class ManageWorkersMainFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_workers_main, container, false);
        // Added through the activity's manager, not the child manager, so ManageWorkersFragment's
        // getFragmentManager is the activity's and its back-stack listener sees activity-level
        // changes.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.manage_workers_main_container, new ManageWorkersFragment()).commit();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the fragment is attached, so the title is set only
        // when an activity exists.
        if (isVisibleToUser && getActivity() != null) {
            TextView tvTitle = (TextView) getActivity().findViewById(R.id.actionbar_title);
            tvTitle.setText(R.string.tab_title_manage_worker);
        }
    }

    @Override
    public void onPause() {
        // Guest and other accounts put this page at different pager positions: 1 for guests, 2
        // otherwise.
        boolean isGuest = ApplicationPrefs.getInstance(getContext()).getAccountType().equalsIgnoreCase("Guest");
        if (getActivity() != null) {
            ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.main_viewpager);

            // Leaving the manage workers page: drop the add worker screen from the back stack
            if (isGuest) {
                // Example: a guest whose pager now shows item 0 has left this page, so if
                // AddWorkerMainFragment is in the container, the inclusive pop removes that named
                // entry and everything above it.
                if (viewPager != null && viewPager.getCurrentItem() != 1) {
                    if (getActivity().getSupportFragmentManager().findFragmentById(R.id.manage_workers_main_container) instanceof AddWorkerMainFragment) {
                        getActivity().getSupportFragmentManager().popBackStack("AddWorkerMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            } else {
                if (viewPager != null && viewPager.getCurrentItem() != 2) {
                    if (getActivity().getSupportFragmentManager().findFragmentById(R.id.manage_workers_main_container) instanceof AddWorkerMainFragment) {
                        getActivity().getSupportFragmentManager().popBackStack("AddWorkerMainFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }
        }
        super.onPause();
    }
}

/*
 * Shows three tabbed worker lists (current, pending confirmation, previous) in a ViewPager whose
 * pages the adapter creates on this fragment's child fragment manager. Picking a tab moves the
 * pager, and picking or reselecting the first tab asks its registered page to reload. When the
 * back stack of the manager holding this fragment changes, the detail fragment in the container
 * for the selected tab gets setMyKeyListener called again. The three back-stack listeners are
 * added in onViewCreated and removed in onDestroyView, so the views must be built first.
 */
package com.taldadex.android.manage_workers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldadex.android.R;

import module.adapter.ManageWorkerPagerAdapter;
import module.base.BaseFragment;
import module.utils.LogUtil;

public class ManageWorkersFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ManageWorkerPagerAdapter manageWorkerPagerAdapter;
    private String FRAGMENT_TAG="fragment_tag";

    private View view;
    /**
     * Kept as fields so onDestroyView can remove the exact listener instances that onViewCreated
     * added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener, childBackStackListener, activityBackStackListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_manage_workers, container, false);
        initViews();

        setUpViewPager();

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The assignment inside the call stores the listener for later removal; getFragmentManager
        // is checked again inside because the callback can run after this fragment is detached.
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if(getFragmentManager() != null) {
                    Log.d("BackStackCount", "=" + getFragmentManager().getBackStackEntryCount());

                    // Tab positions map to containers: 0 to current_worker_container, 1 to
                    // pending_worker_container, 2 to previous_worker_container; the instanceof
                    // checks skip containers that hold a list rather than a detail screen.
                    if(tabLayout.getSelectedTabPosition() == 0) {
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.current_worker_container);

                        if (fragment instanceof CurrentWorkerDetailFragment)
                            ((CurrentWorkerDetailFragment) fragment).setMyKeyListener();
                    } else if(tabLayout.getSelectedTabPosition() == 1) {
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.pending_worker_container);

                        if (fragment instanceof PendingConfirmationDetailFragment)
                            ((PendingConfirmationDetailFragment) fragment).setMyKeyListener();
                    } else if(tabLayout.getSelectedTabPosition() == 2) {
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.previous_worker_container);

                        if (fragment instanceof PreviousWorkerDetailFragment)
                            ((PreviousWorkerDetailFragment) fragment).setMyKeyListener();
                    }
                }
            }
        });

        getChildFragmentManager().addOnBackStackChangedListener(childBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

            }
        });

        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(activityBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners added in onViewCreated go with the view, so a new view adds them once.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        getChildFragmentManager().removeOnBackStackChangedListener(childBackStackListener);
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(activityBackStackListener);
    }

    private void initViews() {
        tabLayout=(TabLayout)view.findViewById(R.id.manage_worker_tablayout);
        viewPager=(ViewPager)view.findViewById(R.id.manage_worker_viewpager);
    }

    /**
     * Tabs are added before the adapter is built so getTabCount is already 3; the tab texts are
     * set only after setupWithViewPager.
     */
    private void setUpViewPager() {
        tabLayout.addTab(tabLayout.newTab().setTag("Current Workers"));
        tabLayout.addTab(tabLayout.newTab().setTag("Pending Confirmation"));
        tabLayout.addTab(tabLayout.newTab().setTag("Previous Workers"));

        // Built on the child manager so the pages belong to this fragment, with a page count of 3
        // taken from the tabs.
        manageWorkerPagerAdapter=new ManageWorkerPagerAdapter(getChildFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(manageWorkerPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if(tab.getPosition() == 0) {
                    // Null until the adapter has registered page 0; otherwise that page is cast to
                    // CurrentWorkersFragment and reloaded.
                    Fragment fragment=  manageWorkerPagerAdapter.getRegisteredFragment(tab.getPosition());
                    if(fragment!=null) {
                        LogUtil.debug("FRAGMENT---- " + fragment.toString());
                        ((CurrentWorkersFragment) fragment).reloadData();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the first tab reloads it the same way, so tapping the active tab
                // refreshes the list.
                if(tab.getPosition()==0){
                    Fragment fragment=  manageWorkerPagerAdapter.getRegisteredFragment(tab.getPosition());
                    if(fragment!=null) {
                        LogUtil.debug("FRAGMENT---- " + fragment.toString());
                        ((CurrentWorkersFragment) fragment).reloadData();
                    }

                }

            }
        });

        // setupWithViewPager clears the tab texts, so set them again here
        tabLayout.getTabAt(0).setText("Current Workers");
        tabLayout.getTabAt(1).setText("Pending Confirmation");
        tabLayout.getTabAt(2).setText("Previous Workers");

        // A limit of 3 with three pages keeps every page alive while paging, so registered
        // fragments stay available to the tab listener.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
    }

}

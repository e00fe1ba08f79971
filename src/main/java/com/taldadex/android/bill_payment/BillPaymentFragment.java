/*
 * Builds a two-page ViewPager with pending bills on page 0 and paid bills on page 1, linked to a
 * TabLayout. The nested adapter creates each page fragment through the child fragment manager, so
 * the pages live inside this fragment. When the fragment becomes visible after its view exists, it
 * resets the activity's action bar title. It also records whether the stored account type is
 * "Guest".
 */
package com.taldadex.android.bill_payment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldadex.android.R;

import module.base.BaseFragment;
import module.data.ApplicationPrefs;

public class BillPaymentFragment extends BaseFragment {

    /**
     * Set in onViewCreated so that setUserVisibleHint only touches the activity's title view once
     * this fragment's view exists.
     */
    private boolean viewWasVisible = false;
    private View view;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BillPaymentViewPagerAdapter viewPagerAdapter;
    boolean isGuest;

    public BillPaymentFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_bill_payment, container, false);

        initViews();
        setUpViewPager();

        // True when the stored account type equals "Guest", ignoring case.
        isGuest = ApplicationPrefs.getInstance(getContext()).getAccountType().equalsIgnoreCase("Guest");

            setMyKeyListener();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewWasVisible = true;

            setMyKeyListener();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint can arrive before the view is created or while the fragment is
        // detached, so all three conditions guard the title lookup.
        if(isVisibleToUser && getActivity() != null && viewWasVisible) {
            TextView textView = (TextView) getActivity().findViewById(R.id.actionbar_title);
            textView.setText("Bill Management");
            viewWasVisible = true;
        }
    }

    void initViews(){

        tabLayout = (TabLayout) view.findViewById(R.id.bill_payment_tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.bill_payment_viewpager);
    }

    void setUpViewPager(){

        // Adds two tabs, so getTabCount returns 2, which becomes the adapter's page count.
        tabLayout.addTab(tabLayout.newTab().setTag("Pending Bills").setText("Pending Bills"));
        tabLayout.addTab(tabLayout.newTab().setTag("Paid Bills").setText("Paid Bills"));

        // Uses the child fragment manager so the page fragments are owned by, and follow the
        // lifecycle of, this fragment.
        viewPagerAdapter = new BillPaymentViewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(viewPagerAdapter);

        // Rebuilds the tab strip from the adapter's page titles, keeping tab and page positions
        // aligned.
        tabLayout.setupWithViewPager(viewPager);


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the page at the same index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

            setMyKeyListener();
    }

    public void setMyKeyListener() {
    }

    /**
     * The page count is fixed at construction. As FragmentStatePagerAdapter, it calls getItem for
     * a fresh fragment whenever a page has to be rebuilt.
     */
    public class BillPaymentViewPagerAdapter extends FragmentStatePagerAdapter {
        private int totalTab;
        public BillPaymentViewPagerAdapter(FragmentManager fragmentManager, int totalTab){
            super(fragmentManager);
            this.totalTab = totalTab;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return new PendingBillFragment();
                case 1:
                    return new PaidBillFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return totalTab;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // These titles must stay in the same order as the fragments returned by getItem.
            switch (position){
                case 0:
                    return "Pending Bills";
                case 1:
                    return "Paid Bills";
            }
            return "";
        }
    }
}

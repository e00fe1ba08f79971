/*
 * Hosts the message tabs as a pager of child fragments. onCreateView inflates the layout, and
 * initViews finds the tab strip and pager that setUpViewPager then uses, so the two calls must
 * stay in that order. setUpViewPager sizes the adapter by the layout's tabs, links tabs and pager,
 * and selects the first page. onBackPressed hands back presses to the page fragment the adapter
 * has registered at the current position.
 */
package com.taldadex.android.manage_message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldadex.android.R;

import module.viewpagermultiplefragmentdemo.OnBackPressListener;
import module.viewpagermultiplefragmentdemo.ViewPagerAdapter;

public class ManageMessageFragment extends Fragment {

    private View view;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_manage_message, container, false);

        initViews();

        setUpViewPager();

        return view;
    }

    /**
     * Only when this fragment becomes the visible one does it write its title into the activity's
     * action bar; the null check skips this while it is detached.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            ((TextView) getActivity().findViewById(R.id.actionbar_title)).setText(R.string.tab_title_manage_message);
        }
    }

    private void initViews() {
        tabLayout = view.findViewById(R.id.manage_message_tablayout);
        viewPager = view.findViewById(R.id.manage_message_viewpager);
    }

    private void setUpViewPager() {
        // The tab count is read before setupWithViewPager, so it counts the tabs declared in the
        // layout.
        viewPagerAdapter = new ViewPagerAdapter(getContext(), getActivity().getResources(), getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });

        // Posting makes the selection run after the current setup work on the main thread instead
        // of inside onCreateView.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
            }
        });
        viewPager.setOffscreenPageLimit(0);
    }

    /**
     * Returns true only when the current page handled the press, and false when no fragment is
     * registered there; each registered page must implement OnBackPressListener or the cast fails.
     */
    public boolean onBackPressed() {
        final OnBackPressListener currentFragment = (OnBackPressListener) viewPagerAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (currentFragment != null) {
            return currentFragment.onBackPressed();
        }
        return false;
    }
}

/*
 * Shows a polls screen with two tabs over a ViewPager and a back arrow that closes it. onCreate
 * finds the views, sets the title to "Polls", builds the pager, and only then wires the back
 * arrow. setUpViewPager adds two tabs so the tab count is 2, creates a PollsPagerAdapter with that
 * count, and links the tabs to the pager. A tab listener moves the pager when a tab is selected.
 */
package com.taldadex.android.polls;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldadex.android.R;

import module.adapter.PollsPagerAdapter;
import module.base.BaseActivity;

public class PollsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivActionbarBack, ivActionbarMenu, ivActionbarSearch;
    private TextView tvActionbarTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PollsPagerAdapter pollsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls);
        // Order matters: setDataToView and setUpViewPager use fields that initViews assigns.
        initViews();
        setDataToView();
        setUpViewPager();
        ivActionbarBack.setOnClickListener(this);
    }

    private void initViews() {
        ivActionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        ivActionbarSearch = (ImageView) findViewById(R.id.actionbar_search);
        ivActionbarMenu = (ImageView) findViewById(R.id.actionbar_menu);
        tvActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        ivActionbarBack.setVisibility(View.VISIBLE);
        ivActionbarMenu.setVisibility(View.GONE);
        ivActionbarSearch.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.polls_tablayout);
        viewPager = (ViewPager) findViewById(R.id.polls_viewpager);
    }

    private void setUpViewPager() {
        // These two tabs make getTabCount() return 2 for the adapter below. setupWithViewPager
        // then removes all tabs and recreates them from the adapter's page titles, so these tags
        // do not carry over.
        tabLayout.addTab(tabLayout.newTab().setTag("Current"));
        tabLayout.addTab(tabLayout.newTab().setTag("Previous"));
        // The page count is fixed at 2 when the adapter is built.
        pollsPagerAdapter = new PollsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pollsPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new PollCurrentFragment();
                    case 1:
                        return new PollCurrentFragment();
                    default:
                        break;
                }
                return null;
            }

            @Override
            public int getCount() {
                return tabLayout.getTabCount();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return "Current";
                    case 1:
                        return "Previous";
                    default:
                        break;
                }
                return "";
            }
        };

        // Selecting a tab moves the pager to that tab's index; for example, tab 1 shows page 1.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

    private void setDataToView() {
        tvActionbarTitle.setText("Polls");
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener, and it simply closes the
        // screen.
        if (v.getId() == R.id.actionbar_back) {
            finish();
        }
    }
}

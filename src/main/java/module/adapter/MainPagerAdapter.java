/*
 * Maps pager positions to the main screen's fragments and tab titles. getItem builds the fragment
 * for a position, and getPageTitle reads the same position from TITLES, so the switch and the
 * array must keep the same order. The page count comes from the caller's totalTab, not from the
 * length of TITLES.
 */
package module.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.taldadex.android.main.EventsFragment;
import com.taldadex.android.main.HomeFragment;
import com.taldadex.android.main.MainHomeFragment;
import com.taldadex.android.main.MyNeighboursFragment;
import com.taldadex.android.manage_message.ManageMessageFragment;
import com.taldadex.android.manage_workers.ManageWorkersMainFragment;

/**
 * MainActivity's six pages, in its tab order: 0 Home, 1 MyNeighbours, 2 ManageWorkers,
 * 3 ManageMessages, 4 Events, 5 Complaints. Each tab shows its page's title beside the icon
 * that MainActivity sets.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Indexed by pager position. Position 2 gives "Workers", which matches the
     * ManageWorkersMainFragment that getItem returns for 2.
     */
    private static final String[] TITLES = {"Home", "Neighbours", "Workers", "Messages", "Events", "Complaints"};

    private int totalTab;

    /**
     * The caller chooses how many pages exist. Positions from 0 up to totalTab - 1 are requested
     * from getItem and getPageTitle.
     */
    public MainPagerAdapter(FragmentManager fm, int totalTab) {
        super(fm);
        this.totalTab = totalTab;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HomeFragment.getInstance();
            case 1:
                return new MyNeighboursFragment();
            case 2:
                return new ManageWorkersMainFragment();
            case 3:
                return new ManageMessageFragment();
            case 4:
                return new EventsFragment();
            case 5:
                return MainHomeFragment.getInstance();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No bounds check, so the position must lie within the six titles.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return totalTab;
    }
}

/*
 * Supplies the current and previous poll tabs to a pager, building a new fragment for a position
 * when the pager asks for one.
 */
package module.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.taldadex.android.polls.PollCurrentFragment;
import com.taldadex.android.polls.PollPreviousFragment;

public class PollsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Returned unchanged as the page count. getItem and getPageTitle handle only positions 0 and
     * 1, so any higher position gets a null fragment and an empty title.
     */
    private int totalTab;

    public PollsPagerAdapter(FragmentManager fm, int totalTab) {
        super(fm);
        this.totalTab = totalTab;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:

                return new PollCurrentFragment();

            case 1:

                return new PollPreviousFragment();

        }

        return null;
    }

    @Override
    public int getCount() {
        return totalTab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Current";
            case 1:
                return "Previous";
            default:
                return "";
        }
    }
}

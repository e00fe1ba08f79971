/*
 * Supplies pager fragments for the independent user's home screen. FragmentStatePagerAdapter calls
 * getItem when it needs a page and may destroy and rebuild off-screen pages, so each call creates
 * a new fragment instance.
 */
package module.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.taldadex.android.independent_user.IndependentHomeFragment;

/**
 * The independent user's home pager: position 0 holds IndependentHomeFragment. getItem returns
 * null for other positions.
 */
public class IndependentUserPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fixed at construction and reported unchanged by getCount.
     */
    private int totalTab;

    public IndependentUserPagerAdapter(FragmentManager fm, int totalTab) {
        super(fm);
        this.totalTab = totalTab;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new IndependentHomeFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return totalTab;
    }
}

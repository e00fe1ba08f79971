/*
 * Supplies the manage-workers tabs: position 0 builds CurrentWorkersFragment, 1 builds
 * PendingConfirmationFragment and 2 builds PreviousWorkerFragment, each with an empty argument
 * bundle. The tab count comes from the constructor. Only the position 0 fragment is recorded in
 * registeredFragments, so the host can reach it through getRegisteredFragment. getItem and
 * saveReferenceOfFragment share the field fragment, so the save has to follow the assignment, as
 * it does in case 0.
 */
package module.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.taldadex.android.manage_workers.CurrentWorkersFragment;
import com.taldadex.android.manage_workers.PendingConfirmationFragment;
import com.taldadex.android.manage_workers.PreviousWorkerFragment;

import module.utils.LogUtil;

public class ManageWorkerPagerAdapter extends FragmentStatePagerAdapter {

    private int totalTab;
    SparseArray<Fragment> registeredFragments = new SparseArray<>();
    Fragment fragment ;

    public ManageWorkerPagerAdapter(FragmentManager fm, int totalTab) {
        super(fm);
        this.totalTab = totalTab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Defers to the base class, which gives no title.
        return super.getPageTitle(position);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();

        switch (position)
        {
            case 0:
                fragment = new CurrentWorkersFragment();
                saveReferenceOfFragment(position);
                break;

            case 1:
                fragment = new PendingConfirmationFragment();
                break;

            case 2:
                fragment = new PreviousWorkerFragment();
                break;

            default:
                fragment = null;
                break;
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
       return totalTab;
    }


    /**
     * Stores whatever the shared fragment field holds at the moment of the call, so calling it at
     * any other time records the most recently built fragment under that position.
     */
    public void saveReferenceOfFragment(int position)
    {
        LogUtil.debug("saveReferenceOfFragment: " + position);
        registeredFragments.put(position,fragment);
    }

    /**
     * Returns null for a position that was never saved, which in getItem means any position but 0.
     */
    public Fragment getRegisteredFragment(int position)
    {
        LogUtil.debug("getRegisteredFragment: " + position);
        return registeredFragments.get(position);
    }
}

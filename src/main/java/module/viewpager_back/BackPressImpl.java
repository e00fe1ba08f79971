package module.viewpager_back;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Handles a back press inside a fragment: pops the fragment's own child back stack.
 */
public class BackPressImpl implements OnBackPressListener {
    private Fragment parentFragment;

    public BackPressImpl(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Returns true when a child fragment was popped, false when there was nothing to pop.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }
        childFragmentManager.popBackStack();
        return true;
    }
}

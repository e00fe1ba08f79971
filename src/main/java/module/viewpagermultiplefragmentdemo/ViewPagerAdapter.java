/*
 * Pager adapter for four fixed message tabs, Compose, Inbox, Sent Message and Trash, whose
 * positions match between getItem and getPageTitle. FragmentPagerAdapter calls getItem only when
 * the fragment manager has no fragment for a position yet, so the adapter also tracks the instance
 * actually attached at each position. instantiateItem records it, destroyItem forgets it, and
 * getRegisteredFragment lets callers reach the live tab.
 */
package module.viewpagermultiplefragmentdemo;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.taldadex.android.manage_message.ComposeFragment;
import com.taldadex.android.manage_message.InboxFragment;
import com.taldadex.android.manage_message.SentMessageFragment;
import com.taldadex.android.manage_message.TrashMessageFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter{
    private Context context;
    private final Resources resources;
    /**
     * Keyed by position; an entry exists only while that page is instantiated.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<>();    // Register the fragment when the item is instantiated
    private int tabCount;
    public ViewPagerAdapter(Context context, Resources resources,FragmentManager fragmentManager,int tabCount) {
        super(fragmentManager);
        this.context = context;
        this.resources=resources;
        this.tabCount=tabCount;
    }
    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 yield null.
        Fragment currentFragment = null;
        switch (position) {
            case 0:
                currentFragment= new ComposeFragment();
                break;
            case 1:
                currentFragment = new InboxFragment();
                break;
            case 2:
                currentFragment = new SentMessageFragment();
                break;
            case 3:
                currentFragment = new TrashMessageFragment();
                break;
        }
        return currentFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (container != null) {
            // super may return a fragment restored by the manager rather than a new one from
            // getItem, so the returned instance is the one stored.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a page that is not currently instantiated, for example one beyond the
     * pager's offscreen limit.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }


    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Titles follow the same position order as getItem; any other position has no title.
      switch (position)
      {
          case 0:
              return "Compose";

          case 1:
              return "Inbox";

          case 2:
              return "Sent Message";

          case 3:
              return "Trash";
      }
        return null;
    }
}

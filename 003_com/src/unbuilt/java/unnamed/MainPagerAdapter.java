/*
 * Supplies five debug pages to a view pager. Each page fragment is built the first time it is
 * requested and kept in a SafeIndexList cache, so later requests for that position return the same
 * instance. getPageTitle and getFragment both go through getItem, so asking for a title can create
 * the page.
 */
package unnamed;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.ui.debug_dialog_items.debug_fragments.ConfigFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "W_G";
    private SafeIndexList fragmentCache = new SafeIndexList();

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Instead of creating a new fragment every time we change page, we cache the fragments
     */
    @Override
    public DebugFragment getItem(int position) {
        // Cached instances are looked up by position before any new fragment is made.
        DebugFragment ret;
        if (fragmentCache.hasIndex(position)) {
            ALog.INSTANCE.d(TAG, "Fragment exists, returning it");
            ret = (DebugFragment) fragmentCache.get(position);
            return ret;
        } else {
            ALog.INSTANCE.d(TAG, "Fragment does not exists, making new");
            ret = null;
            switch (position) {
                case 0:
                    ret = OverviewFragment.newInstance();
                    break;
                case 1:
                    ret = new AdsSdkDebugFragment();
                    break;
                case 2:
                    ret = ConfigFragment.newInstance();
                    break;
                case 3:
                    ret = SettingsFragment.newInstance();
                    break;
                case 4:
                    ret = HistoryDebugFragment.newInstance();
                    break;
                // A position outside 0 to 4 leaves ret null, and that null is still added to the
                // cache and returned.
                default:
                    break;
            }
            fragmentCache.add(ret);
            return ret;
        }
    }

    @Override
    public int getCount() {
        // Must match the switch cases in getItem, which build pages only for positions 0 to 4.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Goes through getItem, so it can build and cache a fragment just to read its title.
        return getItem(position).getTitle();
    }

    public DebugFragment getFragment(int position) {
        return getItem(position);
    }

}

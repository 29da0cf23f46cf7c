/*
 * Backs the debug pager with one fragment per position, built on first request and then served
 * from a list cache. getItem is the only construction path: getPageTitle and getFragmentAt both go
 * through it, so asking for a title also creates and caches that page's fragment. Each fragment's
 * getTitle supplies the tab label that DebugActivity shows.
 */
package com.calldorado.ui.debug_dialog_items;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calldorado.log.ClogLogger;
import com.calldorado.ui.debug_dialog_items.debug_fragments.AdsSdkDebugFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.BaseDebugFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.ConfigFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.HistoryDebugFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.NetworkDetailsFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.OverviewCalldoradoFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.ServerFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.StatsFragment;
import com.calldorado.ui.debug_dialog_items.debug_fragments.ThirdFragment;

import unnamed.SafeIndexList;

/**
 * Supplies the eight debug pages and creates each fragment only once.
 */
public class DebugPagerAdapter extends FragmentPagerAdapter
{
	private static final String TAG = "DebugPagerAdapter";

	/**
	 * Created fragments in request order; getItem treats a fragment's place in this list as its
	 * page index.
	 */
	private SafeIndexList fragments = new SafeIndexList();

	public DebugPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public BaseDebugFragment getItem(int i)
	{
		BaseDebugFragment fragment = null;

		// The cache index matches i only when pages are first requested in order 0 to 7, as the
		// activity's tab loop does.
		if (fragments.hasIndex(i))
		{
			ClogLogger.logDebug(TAG, "Fragment exists, returning it");
			return (BaseDebugFragment) fragments.get(i);
		}
		else
		{
			ClogLogger.logDebug(TAG, "Fragment does not exists, making new");
			switch (i)
			{
				case 0:
					fragment = OverviewCalldoradoFragment.newInstance();

					break;
				case 1:
					fragment = new AdsSdkDebugFragment();

					break;
				case 2:
					fragment = StatsFragment.newInstance();

					break;
				case 3:
					fragment = ConfigFragment.newInstance();

					break;
				case 4:
					fragment = ThirdFragment.newInstance();

					break;
				case 5:
					fragment = HistoryDebugFragment.newInstance();

					break;
				case 6:
					fragment = ServerFragment.newInstance();

					break;
				case 7:
					fragment = new NetworkDetailsFragment();

					break;
			}

			// An index outside 0 to 7 adds and returns null.
			fragments.add(fragment);
			return fragment;
		}
	}

	@Override
	public int getCount()
	{
		// Must stay equal to the number of switch cases in getItem.
		return 8;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Goes through getItem, so a title lookup builds the fragment when it is not cached yet; a
		// null fragment from a position outside 0 to 7 throws here.
		return getItem(position).getTitle();
	}
	
	public BaseDebugFragment getFragmentAt(int pos) {
		// Also goes through getItem, returning the cached fragment for pos or creating and caching
		// one.
		return getItem(pos);
	}
}

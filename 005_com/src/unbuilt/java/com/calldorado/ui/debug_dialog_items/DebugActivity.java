/*
 * Hosts a tabbed debug screen: onCreate builds a ViewPager backed by DebugPagerAdapter, adds
 * action-bar tabs titled by the adapter, wraps the pager in a white full-screen layout, then
 * applies deep-link extras from the launching intent. Two listeners keep pager and tabs in step,
 * so picking a tab moves the pager and swiping selects the matching tab. The helpers share the
 * viewPager, pagerAdapter and actionBar fields, so their order in onCreate matters.
 */
package com.calldorado.ui.debug_dialog_items;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.calldorado.ui.BaseActivity;

import java.text.SimpleDateFormat;

public class DebugActivity extends BaseActivity
{
	private ViewPager viewPager;
	private DebugPagerAdapter pagerAdapter;
	private ActionBar actionBar;

	private void handleDeepLink()
	{
		if (getIntent() != null && viewPager != null)
		{
			if (getIntent().hasExtra("DEEPLINK_TAB_KEY"))
			{
				// When this differs from the current page, setCurrentItem fires the page-change
				// listener, which also selects the matching tab.
				viewPager.setCurrentItem(getIntent().getIntExtra("DEEPLINK_TAB_KEY", 0));
			}
			if (getIntent().hasExtra("DEEPLINK_PROVIDER_FAIL_KEY") && getIntent().hasExtra(
					"DEEPLINK_TIMESTAMP_KEY"))
			{
				// The timestamp extra is read as epoch milliseconds and shown as hour and minute
				// in the device time zone.
				SimpleDateFormat timestamp = new SimpleDateFormat("HH:mm");
				String formattedTime = timestamp.format(getIntent().getLongExtra("DEEPLINK_TIMESTAMP_KEY", 0));
				Toast.makeText(this, "Network error from " + getIntent().getStringExtra("DEEPLINK_PROVIDER_FAIL_KEY") + " at " + formattedTime,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private View createContentView()
	{
		RelativeLayout contentContainer = new RelativeLayout(this);
		contentContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		contentContainer.setBackgroundColor(Color.WHITE);
		contentContainer.addView(viewPager);

		return contentContainer;
	}

	private void setupViewPager()
	{
		viewPager = new ViewPager(this);
		// FragmentPagerAdapter tags its fragments with the container view's id, so the pager needs
		// a real id.
		viewPager.setId(View.generateViewId());

		pagerAdapter = new DebugPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				actionBar.setSelectedNavigationItem(position);
				pagerAdapter.getFragmentAt(position).onPageHidden();
			}
		});
	}

	private void setupActionBarTabs()
	{
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowHomeEnabled(false);
		
		ActionBar.TabListener p = new ActionBar.TabListener()
		{
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
			{
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
			{

			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
			{

			}
		};

		for (int i = 0; i < 6; i++)
		{
			// Each getPageTitle call creates and caches the fragment for i, so this loop fills the
			// adapter's cache for pages 0 to 5 in order.
			actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(p));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		actionBar = getSupportActionBar();

		// setupViewPager must come first: the tab loop reads pagerAdapter and createContentView
		// adds viewPager.
		setupViewPager();
		setupActionBarTabs();
		setContentView(createContentView());

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Runs last so the pager and tabs exist when a deep-linked tab is selected.
		handleDeepLink();
	}


}
